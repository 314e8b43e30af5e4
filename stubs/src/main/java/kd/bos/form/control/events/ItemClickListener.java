/* Stand-in for the form platform, not the platform: told when a toolbar item is clicked. */
package kd.bos.form.control.events;

public interface ItemClickListener {
    void itemClick(ItemClickEvent evt);
}
