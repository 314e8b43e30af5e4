/*
 * Replaces the team view list's data source with one that reworks each fetched page. For every row
 * it fills a display-only disenabledatetxt text from disenabledate. It then keeps only rows whose
 * cerresult or appealresult equals "10" and orders them newest first by enable date. Filtering and
 * sorting run on the page the base provider already returned, so a page can hold fewer than limit
 * rows, and the order holds only within one page.
 */
package kd.hr.hrti.formplugin.web.caqm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hrti.common.util.DateTimeUtils;

/**
 * @desc     团队视图列表插件
 */
public final class CaqmTeamViewListPlugin extends HRDataBaseList {
    @Override
    public void beforeCreateListDataProvider(final BeforeCreateListDataProviderArgs args) {
        // Every list fetch for this form goes through CountDataProvider.getData.
        args.setListDataProvider(new CountDataProvider());
    }

    /**
     * 构造列表数据源
     **/
    static class CountDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(final int start, final int limit) {
            // 停用日期超过最大日期时显示的文本：至今
            final String currentStr = ResManager.loadKDString("至今", "CaqmTeamViewListPlugin_1",
                    "hrmp-hrti-formplugin");
            // 先获取原始列表数据
            final DynamicObjectCollection superList = super.getData(start, limit);
            // The text property is registered before the empty check so the collection type
            // carries it even when no rows come back; its default value is a single space.
            final DynamicObjectType dynamicObjectType = superList.getDynamicObjectType();
            dynamicObjectType.registerProperty("disenabledatetxt", String.class, " ", false);
            if (superList.isEmpty()) {
                return superList;
            }
            // 获取日期格式
            final SimpleDateFormat format = DateTimeUtils.getUserDateFormat();
            // Stop dates whose day falls after this cap, as judged by dayAfter, show the localized
            // "until now" text instead of a date; a null disenabledate leaves the default text in
            // place.
            final Date maxDate = DateTimeUtils.userDefinedDate(2199, 1, 1);
            for (int i = 0; i < superList.size(); ++i) {
                final DynamicObject dynamicObject = superList.get(i);
                final Date enddate = dynamicObject.getDate("disenabledate");
                if (enddate != null) {
                    final Date truncEndDate = HRDateTimeUtils.truncateDate(enddate);
                    if (HRDateTimeUtils.dayAfter(truncEndDate, maxDate)) {
                        dynamicObject.set("disenabledatetxt", currentStr);
                    } else {
                        // Formats the original stop date, not the truncated one, with the user's
                        // date pattern.
                        dynamicObject.set("disenabledatetxt", format.format(enddate));
                    }
                }
            }
            // 过滤出认证结果或申诉结果为10的数据，并按生效日期倒序排序
            final Date defaultDate = DateTimeUtils.userDefinedDate(1970, 1, 1);
            // Sort key is enabledate, then submittime, then 1970-01-01; comparing the second row
            // to the first gives descending order, so a row with only a submittime later than
            // another row's enabledate sorts ahead of it.
            return superList.stream()
                    .filter(d -> "10".equals(d.getString("cerresult")) || "10".equals(d.getString("appealresult")))
                    .sorted((d1, d2) -> {
                        Date enabledate1 = d1.getDate("enabledate");
                        Date submittime1 = d1.getDate("submittime");
                        if (submittime1 == null) {
                            submittime1 = defaultDate;
                        }
                        if (enabledate1 == null) {
                            enabledate1 = submittime1;
                        }
                        Date enabledate2 = d2.getDate("enabledate");
                        Date submittime2 = d2.getDate("submittime");
                        if (submittime2 == null) {
                            submittime2 = defaultDate;
                        }
                        if (enabledate2 == null) {
                            enabledate2 = submittime2;
                        }
                        return enabledate2.compareTo(enabledate1);
                    })
                    .collect(Collectors.toCollection(DynamicObjectCollection::new));
        }
    }
}
