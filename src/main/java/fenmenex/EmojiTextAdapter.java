/*
 * Shows a list of strings as rows, all drawn in one text color. Tapping a row's text sends that
 * string to the input method. When visibilityFlag is -1, each row also shows an edit icon that
 * opens the custom-art editor at that row's index. The view holder styles each row from the
 * adapter's context and textColor when the holder is created, so both must be set before the
 * RecyclerView creates any rows.
 */
package fenmenex;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;

import androidx.annotation.NonNull;

import java.util.List;

import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.quicktext.fenmenex.AMAddCustomArtEmotiActivity;
import krk.anime.animekeyboard.quicktext.fenmenex.AMMyEmojiTextView;

public class EmojiTextAdapter extends RecyclerView.Adapter<EmojiTextAdapter.EmojiTextViewHolder> {
    public List<String> items;
    public Context context;
    public int visibilityFlag; // -1 shows the edit icon
    public int textColor;


    public EmojiTextAdapter() {
    }

    /**
     * Use this constructor for any adapter that will create rows, since each view holder reads
     * context and textColor when it is built; the no-argument constructor leaves context null and
     * textColor 0.
     */
    public EmojiTextAdapter(Context context, List<String> items, int visibilityFlag, int textColor) {
        this.context = context;
        this.items = items;
        this.visibilityFlag = visibilityFlag;
        this.textColor = textColor;
    }

    @NonNull
    @Override
    public EmojiTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.am_fenmenex_text_item, parent, false);
        return new EmojiTextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiTextViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        try {
            holder.textView.setText(items.get(position));

            // Visibility is set both ways on every bind because a recycled holder keeps whatever
            // state the previous row left on it.
            if (visibilityFlag == -1) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AMAddCustomArtEmotiActivity.class);
                    // NEW_TASK is required when starting an activity from a context that is not an
                    // Activity; CLEAR_TASK also clears the task the editor activity is launched
                    // into.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("from_custom", "art");
                    intent.putExtra("mode", "edit");
                    // The editor receives the row index captured when this row was bound, not a
                    // live adapter position.
                    intent.putExtra("editpos", position);
                    context.startActivity(intent);
                }
            });

            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Commits the row's string through the shared LatinIME instance held in
                    // LatinIME.lIme.
                    LatinIME.lIme.onTextInput(items.get(position));
                }
            });
        } catch (Exception e) {
            Log.v("Exception : ", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class EmojiTextViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public AMMyEmojiTextView textView;
        public RelativeLayout backgroundLayout;

        public EmojiTextViewHolder(View itemView) {
            super(itemView);
            backgroundLayout = itemView.findViewById(R.id.bg);
            iconView = itemView.findViewById(R.id.iconCustom);
            textView = itemView.findViewById(R.id.tv_text);

            // mutate() gives this row its own copy of the drawable state, so setting the stroke
            // color does not change other users of the same button background.
            GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.am_button_white).mutate();
            gradientDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.separator_line_width), textColor);
            backgroundLayout.setBackground(gradientDrawable);

            textView.setTextColor(textColor);

            // SRC_IN keeps the icon's shape and paints it entirely in textColor.
            Drawable drawable = context.getResources().getDrawable(R.drawable.am_ic_edit_x2);
            drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            iconView.setImageDrawable(drawable);
        }
    }
}
