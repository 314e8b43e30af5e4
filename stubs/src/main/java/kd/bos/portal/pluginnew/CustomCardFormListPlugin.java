/* Stand-in for the form platform, not the platform: base of portal card list plugins. */
package kd.bos.portal.pluginnew;

import kd.bos.list.plugin.AbstractListPlugin;

public class CustomCardFormListPlugin extends AbstractListPlugin {
}
