/*
 * Base RecyclerView adapter holding a Context, a Host and a LayoutInflater built from that
 * context, all fixed at construction, with getters for subclasses.
 */
package app.ui.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import host.Host;

public abstract class ContextAdapter <T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public final Context context;
    public final Host host;
    public final LayoutInflater inflater;

    public ContextAdapter(Context context, Host host) {
        this.context = context;
        // Built once from the given context, so every view inflated through it uses that context's
        // theme.
        this.inflater = LayoutInflater.from(context);
        this.host = host;
    }

    public Context getContext() {
        return context;
    }

    public Host getHost() {
        return host;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }
}
