/*
 * Callback receiving the pager position and fractional scroll offset.
 */
package app.intro;

public interface PageOffsetListener {

    void onPageOffset(int position, float offset);
}
