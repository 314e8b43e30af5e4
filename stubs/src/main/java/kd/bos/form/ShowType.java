/* Stand-in for the form platform, not the platform: how a shown form opens. */
package kd.bos.form;

public enum ShowType { Modal, MainNewTabPage }
