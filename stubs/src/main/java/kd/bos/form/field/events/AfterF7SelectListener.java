/* Stand-in for the form platform, not the platform: told after rows were picked in a base-data picker. */
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent evt);
}
