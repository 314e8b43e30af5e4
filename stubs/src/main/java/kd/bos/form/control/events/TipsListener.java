/* Stand-in for the form platform, not the platform: told when a label's tip is about to show and has shown. */
package kd.bos.form.control.events;

public interface TipsListener {
    void beforeShowTips(BeforeShowTipsEvent evt);

    void afterShowTips(AfterShowTipsEvent evt);
}
