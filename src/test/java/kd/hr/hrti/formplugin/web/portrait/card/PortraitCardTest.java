/*
 * Portrait cards of portrait/card opened through the host runner inside a page carrying `employee`.
 */
package kd.hr.hrti.formplugin.web.portrait.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import kd.bos.host.HostRunner;

/**
 * Each card opens in a page whose employee parameter is set by "parent".
 */
class PortraitCardTest {

    /**
     * A new runner per call makes every scenario start from the seeded data file.
     */
    private static List<String> run(String... lines) {
        return new HostRunner(Path.of("src/test/resources/data.json")).run(lines);
    }

    /**
     * The line must match exactly; the failure message is built only when the assertion fails.
     */
    private static void has(List<String> out, String line) {
        assertTrue(out.contains(line), () -> line + " not in " + out);
    }

    private static JSONObject data(List<String> out, String prefix) {
        // The first line with the prefix is taken; orElseThrow fails the test if there is none.
        String line = out.stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow();
        return JSON.parseObject(line.substring(prefix.length()));
    }

    @Test
    void personInfoShowsCurrentPrimaryPositionAndMasksContacts() {
        List<String> out = run("parent employee=1001", "open hrti_personinfo", "click mobileeyeopen");
        // The age is computed from the birthday to today in whole years, so the check does not
        // depend on the day the test runs.
        int age = Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears();
        has(out, "hrti_personinfo text number E1001");
        has(out, "hrti_personinfo value gender 1");
        has(out, "hrti_personinfo value adminorg 5001");
        has(out, "hrti_personinfo text age " + age);
        has(out, "hrti_personinfo text pos 技术经理");
        // The icon tip is the position-type description, here the POSITION text.
        has(out, "hrti_personinfo tips posvectoricon 岗位");
        has(out, "hrti_personinfo text job 软件工程师");
        // Only the start of the line is checked, since the years at the current level depend on
        // today's date.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("hrti_personinfo text joblevel 技术序列P4（职级年限：")), out::toString);
        has(out, "hrti_personinfo text mobilehidden ***********");
        // Only lines from the job text onward are searched, so these visibility changes must come
        // after that line.
        List<String> tail = out.subList(out.indexOf("hrti_personinfo text job 软件工程师"), out.size());
        has(tail, "hrti_personinfo visible mobile true");
        has(tail, "hrti_personinfo visible mobilehidden false");
    }

    @Test
    void personInfoByJobTakesJobAsPosition() {
        List<String> out = run("parent employee=1002", "open hrti_personinfo");
        has(out, "hrti_personinfo text pos 产品经理");
        // Employee 1002 is staffed by job, so the job name fills pos and the tip is the JOB text.
        has(out, "hrti_personinfo tips posvectoricon 职位");
        assertFalse(out.stream().anyMatch(l -> l.contains("text mobile ")), out::toString);
    }

    @Test
    void personalSkillsNewestFirstRestInTip() {
        List<String> out = run("parent employee=1001", "open hrti_personalskills", "tips omit");
        has(out, "hrti_personalskills value hobby 跑步、围棋");
        has(out, "hrti_personalskills value interest 摄影");
        has(out, "hrti_personalskills value skill1 Java-精通");
        has(out, "hrti_personalskills value skill2 SQL-熟练");
        // The first two skills fill skill1 and skill2; the rest are joined with 、 into the omit
        // tip.
        has(out, "hrti_personalskills tips omit Python-熟悉、Go-了解");
    }

    @Test
    void professionCardDropsExpiredCertificates() {
        List<String> out = run("parent employee=1001", "open hrti_professioncerrecord",
                "tips moreproti", "tips moreproqua", "tips morepatent");
        has(out, "hrti_professioncerrecord value proti1 高级工程师");
        has(out, "hrti_professioncerrecord tips moreproti 助理工程师");
        has(out, "hrti_professioncerrecord value proqua1 PMP");
        has(out, "hrti_professioncerrecord value proqua2 系统架构师");
        has(out, "hrti_professioncerrecord tips moreproqua 驾驶证");
        has(out, "hrti_professioncerrecord value patent1 一种调度系统");
        has(out, "hrti_professioncerrecord tips morepatent 一种索引结构");
        // CET-6 appears in no line, neither in a field nor in a tip.
        assertFalse(out.stream().anyMatch(l -> l.contains("CET-6")), out::toString);
    }

    @Test
    void inCompanyExperienceTimeline() {
        List<String> out = run("parent employee=1001",
                "parentcache cache_allCardConfig {\"c1\":\"{\\\"cardformnum\\\":\\\"hrti_incompanyexp\\\",\\\"cardtitle\\\":\\\"{zh_CN=我的经历}\\\"}\"}",
                "open hrti_incompanyexp");
        JSONObject data = data(out, "hrti_incompanyexp data kdCompanyExp ").getJSONObject("data");
        assertEquals("我的经历", data.getString("title"));
        assertEquals("2018-03-01", data.getString("startDate"));
        // The counts are per timeline type, keyed by the change, promote and record names of the
        // experience enum.
        assertEquals(List.of(3, 1, 2), List.of(data.getInteger("change"), data.getInteger("promote"), data.getInteger("record")));
        JSONArray orbit = data.getJSONArray("orbit");
        assertEquals(List.of("[主]Java工程师", "[兼]讲师岗", "工会委员", "[主]技术经理", "P4", "[兼]架构师", "工会主席"),
                orbit.stream().map(o -> ((JSONObject) o).getString("desc")).collect(Collectors.toList()));
        assertEquals("2018-03-01至2021-06-30", orbit.getJSONObject(0).getString("timeRange"));
        // An open-ended entry ends in 至今 instead of an end date.
        assertEquals("2023-01-01至今", orbit.getJSONObject(6).getString("timeRange"));
        has(out, "hrti_incompanyexp visible dataflex true");
    }

    @Test
    void inCompanyExperienceEmptyWithoutEntryRecord() {
        List<String> out = run("parent employee=1002", "open hrti_incompanyexp");
        // Without an entry record, the card outputs only these two visibility lines, in this
        // order.
        assertEquals(List.of("hrti_incompanyexp visible emptyflex true", "hrti_incompanyexp visible dataflex false"), out);
    }

    @Test
    void talentReviewShowsLatestActivityAndOpensAllResults() {
        List<String> out = run("parent employee=1001", "open hrti_talentreview", "click btnresult");
        String prefix = "hrti_talentreview data talentmapcontrol ";
        JSONArray map = JSON.parseArray(out.stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow()
                .substring(prefix.length()));
        assertEquals(2, map.size());
        assertEquals("2025年度盘点", map.getJSONObject(0).getJSONObject("personInfo").getString("calibrationName"));
        assertEquals("POS003", map.getJSONObject(1).getJSONObject("personInfo").getString("customNumber"));
        // The button opens the results form as a modal with the employee passed in; that form sets
        // the employee and is in VIEW status.
        has(out, "hrti_talentreview show hrti_allinventoryresult Modal {\"employee\":1001}");
        has(out, "hrti_allinventoryresult value employee 1001");
        has(out, "hrti_allinventoryresult status - VIEW");
        assertEquals(List.of("hrti_talentreview visible emptyflex true", "hrti_talentreview visible dataflex false"),
                run("parent employee=1002", "open hrti_talentreview"));
    }

    @Test
    void recordCardsTakeParentEmployeeInViewStatus() {
        // Each record card takes the employee from the parent page and opens read-only.
        for (String form : List.of("hrti_eduexp", "hrti_preworkexp", "hrti_disciplinaryrecords", "hrti_projectexp", "hrti_trainingexp")) {
            List<String> out = run("parent employee=1001", "open " + form);
            has(out, form + " value employee 1001");
            has(out, form + " status - VIEW");
        }
        for (String form : List.of("hrti_projectexp", "hrti_trainingexp")) {
            // Setting morelabel makes the hover tip on label3 show the same text.
            has(run("parent employee=1001", "open " + form, "set morelabel 甲、乙", "tips label3"), form + " tips label3 甲、乙");
        }
    }
}
