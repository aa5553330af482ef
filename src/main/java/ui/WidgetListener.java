/*
 * Callbacks that a Context fires for select and for cancel.
 */
package ui;

/**
 * The WidgetListener interface.
 */

public interface WidgetListener {
    public void onSelect(Context context, Widget widget);

    public void onCancel(Context context, Widget widget);

}
