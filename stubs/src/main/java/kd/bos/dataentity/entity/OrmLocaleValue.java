/* Stand-in for the form platform, not the platform: a stored multilingual value (the store loads `{"zh_CN":"..."}` as this). */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
}
