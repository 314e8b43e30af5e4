/* Stand-in for the form platform, not the platform: a multi-select base-data field. */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
