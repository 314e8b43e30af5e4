/* Stand-in for the form platform, not the platform: the grid of an entry entity; its items are the entry's fields. */
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class EntryGrid extends Container {
}
