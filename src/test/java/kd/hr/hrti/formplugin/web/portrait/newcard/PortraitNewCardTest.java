/*
 * The newcard portrait cards driven through the host runner: record cards, promotion modes, the
 * base-info actions, the labeling dialog and the review card.
 */
package kd.hr.hrti.formplugin.web.portrait.newcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PortraitNewCardTest {

    private final HostRunner host = new HostRunner(Path.of("src/test/resources/data.json"));

    /** The last payload a form's custom control got. */
    private static JSONObject data(List<String> lines, String formId) {
        // The runner reports a push to a form's custom control as one line made of the form id,
        // "data customcontrolap" and then the JSON payload, so filtering on this prefix finds that
        // form's pushes.
        String prefix = formId + " data customcontrolap ";
        List<String> data = lines.stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
        // Fails with the runner's whole output, so a card that pushed nothing shows what it did
        // print instead.
        assertFalse(data.isEmpty(), formId + " pushed nothing: " + lines);
        // Takes the last matching line, so when one run both opens a card and then fires an event
        // on it, the payload checked is the newest push.
        return JSON.parseObject(data.get(data.size() - 1).substring(prefix.length()));
    }

    /**
     * Joins the given key of each row in the payload's "list" array, in list order. For example,
     * rows with ids 13 and 12 give "13,12". The assertions therefore check order as well as
     * content.
     */
    private static String ids(JSONObject data, String key) {
        return data.getJSONArray("list").stream().map(r -> ((JSONObject) r).getString(key)).collect(Collectors.joining(","));
    }

    @Test
    void recordCardsPushTheEmployeesRecordsOrTheEmptyState() {
        // These thirteen cards are each only required to push a non-empty list for employee 1001.
        // Their exact rows are not checked here.
        String[] cards = {"hrti_cadretenure", "hrti_eduexperience", "hrti_examinerecord", "hrti_langandskill", "hrti_patent",
            "hrti_professionalqual", "hrti_projectexperience", "hrti_jobqualification", "hrti_rewardpunishment",
            "hrti_successionplan", "hrti_talentpool", "hrti_trainingrecord", "hrti_workexperience"};
        host.run("parent employee=1001");
        for (String card : cards) {
            assertFalse(data(host.run("open " + card), card).getJSONArray("list").isEmpty(), card);
        }
        JSONObject tenure = data(host.run("open hrti_cadretenure"), "hrti_cadretenure");
        // Expects this exact order of rows, so any change to how tenure records are sorted breaks
        // this assertion.
        assertEquals("13,12,10,11", ids(tenure, "id"));
        assertEquals("研发部", tenure.getJSONArray("list").getJSONObject(0).getString("adminorg"));
        // passed on appeal and in force; the expired one is dropped
        assertEquals("901", ids(data(host.run("open hrti_jobqualification"), "hrti_jobqualification"), "id"));
        JSONObject perf = data(host.run("open hrti_performanceevolution"), "hrti_performanceevolution");
        assertEquals("2023-12-31,2024-12-31", ids(perf, "perfdate"));
        assertEquals(2, perf.getJSONArray("performanceList").size());

        // Employee 1002 has no performance rows, so the card must push an object whose "empty"
        // flag is true instead of an empty list.
        host.run("parent employee=1002");
        assertTrue(data(host.run("open hrti_performanceevolution"), "hrti_performanceevolution").getBooleanValue("empty"));
        // A parent command with no employee should make a record card push its empty state as
        // well.
        host.run("parent");
        assertTrue(data(host.run("open hrti_cadretenure"), "hrti_cadretenure").getBooleanValue("empty"));
    }

    @Test
    void promotionCardFollowsLevelOrGradeMode() {
        // Saves one job relation for employee 1002, with job level 6003 and job grade 7004, before
        // either promotion card is opened. The saved row then decides how many rows each card
        // shows: one for the level card and two for the evolution card.
        HRBaseServiceHelper jobRel = new HRBaseServiceHelper("hrpi_empjobrel");
        DynamicObject row = jobRel.generateEmptyDynamicObject();
        row.set("employee_id", 1002L);
        row.set("joblevel_id", 6003L);
        row.set("jobgrade_id", 7004L);
        row.set("startdate", new Date());
        jobRel.save(new DynamicObject[]{row});
        host.run("parent employee=1002");
        assertEquals(1, data(host.run("open hrti_joblevelpromotion"), "hrti_joblevelpromotion").getJSONArray("list").size());
        assertEquals(2, data(host.run("open hrti_promotionevolution"), "hrti_promotionevolution").getJSONArray("list").size());
    }

    @Test
    void baseInfoCardPushesAndAnswersItsActions() {
        // All four commands run in one call. The cache command seeds the page cache with a zh_CN
        // title, so the title pushed by getEmployeeInfo comes from that entry.
        List<String> out = host.run("parent employee=1001", "open hrti_empbaseinfo", "cache cardTitleMapEntry {\"zh_CN\":\"基础信息\"}",
                "event customcontrolap getEmployeeInfo");
        JSONObject info = data(out, "hrti_empbaseinfo");
        assertEquals("张三", info.getString("name"));
        assertEquals("基础信息", info.getString("cardTitle"));
        assertEquals("951,952", ids(info, "id"));
        // These two actions must print nothing at all for this user.
        assertTrue(host.run("event customcontrolap addToCompare", "event customcontrolap downloadResume").isEmpty());
        // For the default user, the comparison action answers only with a forbidden notice opened
        // as a modal.
        assertEquals(List.of("hrti_empbaseinfo show hrcert_notice Modal {\"noticeType\":\"forbidden\"}"),
                host.run("event customcontrolap openTalentComparison"));
    }

    @Test
    void withoutPermissionBothActionsShowAnError() {
        host.run("parent employee=1001", "open hrti_empbaseinfo");
        // RequestContext reads the current user from this property, so user 2 is active only while
        // the try block runs.
        System.setProperty("host.userid", "2");
        try {
            List<String> out = host.run("event customcontrolap openTagManage", "event customcontrolap openTalentComparison");
            assertEquals(2, out.size(), out.toString());
            assertTrue(out.stream().allMatch(l -> l.startsWith("hrti_empbaseinfo error - ")), out.toString());
        } finally {
            // Clearing the property in finally sets the default user 1 back, even when an
            // assertion above fails, so other tests are not affected.
            System.clearProperty("host.userid");
        }
    }

    @Test
    void labelingDialogSavesPicksAndTheCardShowsThem() {
        List<String> out = host.run("parent employee=1001", "open hrti_empbaseinfo", "event customcontrolap openTagManage");
        // The dialog lists all three labels 951 to 953, with the employee's current two labels
        // preselected.
        JSONObject init = data(out, "hrti_manuallabeling");
        assertEquals("951,952,953", ids(init, "id"));
        assertEquals(List.of("951", "952"), init.getJSONArray("selectedIds").toJavaList(String.class));
        assertFalse(init.containsKey("metaMapJson"));
        // Changes the selection to 952 and 953, then confirms. Closing the dialog must fire
        // callback_tag_manage, make the card push the new pair and leave two label rows stored for
        // employee 1001.
        out = host.run("event customcontrolap onSelectionChange {\"selectedIds\":[\"952\",\"953\"]}", "click btnok");
        assertTrue(out.contains("hrti_manuallabeling closed - callback_tag_manage"), out.toString());
        assertEquals("952,953", ids(data(out, "hrti_empbaseinfo"), "id"));
        assertEquals(2, new HRBaseServiceHelper("hrti_emplabel").query("label",
                new QFilter[]{new QFilter("employee", "=", 1001L)}).length);
    }

    @Test
    void reviewCardPushesTheLatestActivityThenAnActivitysDetail() {
        JSONObject init = data(host.run("parent employee=1001", "open hrti_reviewresult"), "hrti_reviewresult");
        assertEquals("92,93", ids(init, "id"));
        // Activities are expected newest first, while the initial list holds rows 92 and 93.
        assertEquals("9002,9001", init.getJSONArray("activities").stream()
                .map(a -> ((JSONObject) a).getString("activityid")).collect(Collectors.joining(",")));
        // Asking for activity 9001 must push a payload typed getReviewDetail that holds only row
        // 91.
        JSONObject detail = data(host.run("event customcontrolap getReviewDetail {\"activityId\":\"9001\"}"), "hrti_reviewresult");
        assertEquals("getReviewDetail", detail.getString("type"));
        assertEquals("91", ids(detail, "id"));
    }
}
