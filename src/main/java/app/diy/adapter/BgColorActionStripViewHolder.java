/*
 * Empty final class with no fields, methods or state.
 */
package app.diy.adapter;

public final class BgColorActionStripViewHolder {}
