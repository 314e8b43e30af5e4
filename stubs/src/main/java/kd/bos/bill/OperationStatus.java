/* Stand-in for the form platform, not the platform: the status a form opens in. */
package kd.bos.bill;

public enum OperationStatus { ADDNEW, EDIT, VIEW }
