/* Stand-in for the form platform, not the platform: a multi-select employee field. */
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.MulBasedataEdit;

public class MulEmployeeEdit extends MulBasedataEdit {
}
