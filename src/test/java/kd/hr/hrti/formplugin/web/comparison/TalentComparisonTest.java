/*
 * The talent comparison page driven through the host runner: opening, adding, removing and moving
 * employees, the job profile with its incumbents, the side panels, the 20 limit and incumbent paging.
 */
package kd.hr.hrti.formplugin.web.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.HostRunner;

/**
 * Drives the comparison page with one host per test, so each test opens the form afresh.
 */
class TalentComparisonTest {

    private static final String FORM = "hrti_talentcomparison ";
    /**
     * The fourteen panel controls that must each receive insert data; the navigation lists only
     * twelve items.
     */
    private static final String[] PANELS = {"headertitle", "employeeedit", "basicinfo", "eduexperience", "empposorgrel",
        "rankgrade", "performance", "talenttag", "talentinventory", "reservepool", "successionplan",
        "projectexperience", "qualification", "patent"};

    private final HostRunner host = new HostRunner(Path.of("src/test/resources/data.json"));

    /** The last payload a control got, or null. */
    private static JSONObject data(List<String> lines, String key) {
        // When a control receives several payloads, only the last one is parsed, so later pushes
        // win.
        String prefix = FORM + "data " + key + " ";
        List<String> data = lines.stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
        return data.isEmpty() ? null : JSON.parseObject(data.get(data.size() - 1).substring(prefix.length()));
    }

    private static String ids(JSONArray list, String key) {
        return list.stream().map(r -> ((JSONObject) r).getString(key)).collect(Collectors.joining(","));
    }

    /** Each panel got an insert of these employees, its data listed in that order. */
    private static void assertInserted(List<String> lines, String employeeIds) {
        // Every panel must carry the insert action, the same id list and the data rows in that
        // same order.
        for (String panel : PANELS) {
            JSONObject command = data(lines, panel);
            assertEquals("insert", command.getString("action"), panel);
            assertEquals(employeeIds, String.join(",", command.getJSONArray("employeeIds").toJavaList(String.class)));
            assertEquals(employeeIds, ids(command.getJSONObject("data").getJSONArray("list"), "employeeId"), panel);
        }
    }

    private static JSONObject panelItem(List<String> lines, String panel, int index) {
        return data(lines, panel).getJSONObject("data").getJSONArray("list").getJSONObject(index);
    }

    @Test
    void openingFillsNavigationPanelsAndJobProfile() {
        // The ids are given as 1002,1001, and that order is kept, so index 1 in each panel below
        // is employee 1001.
        List<String> lines = host.run("open hrti_talentcomparison employeeIds=\"1002,1001\" positionId=2002");
        JSONArray nav = data(lines, "quickpositioning").getJSONArray("items");
        assertEquals(12, nav.size());
        assertEquals("basicinfo,基本信息", nav.getJSONObject(0).getString("key") + "," + nav.getJSONObject(0).getString("label"));
        assertInserted(lines, "1002,1001");
        assertEquals("技术经理", panelItem(lines, "basicinfo", 1).getString("position"));
        assertEquals("P4", panelItem(lines, "rankgrade", 1).getString("joblevel"));
        assertEquals("802,801", ids(panelItem(lines, "eduexperience", 1).getJSONArray("list"), "id"));
        assertEquals("951,952", ids(panelItem(lines, "talenttag", 1).getJSONArray("list"), "id"));
        assertEquals("2025年度盘点", panelItem(lines, "talentinventory", 1).getJSONArray("list").getJSONObject(0).getString("activityname"));
        // Employee 1002 has no patents, yet its panel still gets an entry with an empty list.
        assertTrue(panelItem(lines, "patent", 0).getJSONArray("list").isEmpty());
        JSONObject profile = data(lines, "jobprofile");
        assertEquals("position,2002,技术经理,1001", profile.getString("type") + "," + profile.getString("id") + ","
                + profile.getString("name") + "," + ids(profile.getJSONArray("list"), "employeeId"));

        // A separate runner opens with a job id, giving a profile of type job without touching the
        // state of the first runner.
        profile = data(new HostRunner(Path.of("src/test/resources/data.json")).run("open hrti_talentcomparison jobId=3002"), "jobprofile");
        assertEquals("job,3002,1002", profile.getString("type") + "," + profile.getString("id") + ","
                + ids(profile.getJSONArray("list"), "employeeId"));
    }

    @Test
    void addingEmployeesSkipsThoseCompared() {
        host.run("open hrti_talentcomparison employeeIds=\"1001\"");
        List<String> lines = host.run("event contentflex toAddEmployee");
        // The employee picker excludes everyone already compared.
        assertTrue(lines.contains(FORM + "filter multiemployee id not in [1001]"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith(FORM + "show hrpi_employee")), lines.toString());
        // Of 1001 and 1002, only 1002 is new, so only 1002 is inserted, and the picker value is
        // then cleared.
        lines = host.run("f7 multiemployee 1001,1002");
        assertInserted(lines, "1002");
        assertTrue(lines.contains(FORM + "value multiemployee "), lines.toString());
        // When every id is already compared, nothing is output at all.
        assertTrue(host.run("event contentflex insertEmployee 1002,1001").isEmpty());
        assertInserted(host.run("event contentflex insertEmployee 1003,1001"), "1003");
    }

    @Test
    void removeMoveRefreshAndToggleKeepTheOrder() {
        host.run("open hrti_talentcomparison employeeIds=\"1001,1002\"");
        // The event arguments are the moved employee, the target employee and the side; the move
        // command is checked on patent, the last panel.
        List<String> lines = host.run("event contentflex employeeMoved 1001,1002,after");
        JSONObject move = data(lines, "patent");
        assertEquals("move,1001,1002,after", move.getString("action") + "," + move.getString("employeeId") + ","
                + move.getString("targetEmployeeId") + "," + move.getString("position"));
        // After the move, 1002 comes before 1001, and a refresh keeps that order.
        assertEquals("1002,1001", ids(data(host.run("event contentflex refreshData"), "headertitle").getJSONArray("list"), "employeeId"));
        assertEquals("remove", data(host.run("event contentflex removeEmployee 1002"), "basicinfo").getString("action"));
        // A hidden section is skipped on refresh: rankgrade gets no payload while basicinfo still
        // does.
        host.run("event contentflex toggleSectionVisible {\"key\":\"rankgrade\",\"visible\":false}");
        lines = host.run("event contentflex refreshData");
        assertEquals("1001", ids(data(lines, "basicinfo").getJSONArray("list"), "employeeId"));
        assertNull(data(lines, "rankgrade"));
        // Making the section visible again pushes its data at once; G6 is the grade of 1001, the
        // one employee left.
        lines = host.run("event contentflex toggleSectionVisible {\"key\":\"rankgrade\",\"visible\":true}");
        assertEquals("G6", data(lines, "rankgrade").getJSONArray("list").getJSONObject(0).getString("jobgrade"));
    }

    @Test
    void pickingPositionOrJobShowsItsIncumbents() {
        host.run("open hrti_talentcomparison");
        assertTrue(host.run("event contentflex openPositionF7").get(0).startsWith(FORM + "show hbpm_positionhr"));
        // Picking a position shows its number and incumbents in the profile, then resets the
        // position field to null.
        List<String> lines = host.run("f7 position 2002");
        assertEquals("POS002,1001", data(lines, "jobprofile").getString("number") + ","
                + ids(data(lines, "jobprofile").getJSONArray("list"), "employeeId"));
        assertTrue(lines.contains(FORM + "value position null"), lines.toString());
        assertTrue(host.run("event contentflex openJobF7").get(0).startsWith(FORM + "show hbjm_jobhr"));
        lines = host.run("f7 job 3001");
        assertEquals("job,1001", data(lines, "jobprofile").getString("type") + ","
                + ids(data(lines, "jobprofile").getJSONArray("list"), "employeeId"));
        // part-time holders and ended relations are no incumbents
        assertTrue(data(host.run("f7 position 2003"), "jobprofile").getJSONArray("list").isEmpty());
        // Position 2001 has no incumbents, so total is 0.
        assertEquals(0, data(host.run("f7 position 2001"), "jobprofile").getIntValue("total"));
    }

    @Test
    void collapsingAndExpandingBothSidePanels() {
        host.run("open hrti_talentcomparison jobId=3002");
        // Collapsing produces exactly these two visibility lines and nothing else.
        assertEquals(List.of(FORM + "visible jobprofile false", FORM + "visible jobprofilecollapse true"),
                host.run("event jobprofile collapseJobProfile"));
        // Changing the page while the profile is collapsed produces no output.
        assertTrue(host.run("event jobprofile changeIncumbentPage {\"page\":1}").isEmpty());
        // Expanding reloads the profile for the same job, 3002.
        List<String> lines = host.run("click iconright");
        assertTrue(lines.contains(FORM + "visible jobprofile true"), lines.toString());
        assertEquals("3002", data(lines, "jobprofile").getString("id"));
        assertEquals(List.of(FORM + "visible quickpositioning false", FORM + "visible quickpositioningcollapse true"),
                host.run("event quickpositioning collapseQuickPositioning"));
        lines = host.run("click iconleft");
        assertTrue(lines.contains(FORM + "visible quickpositioning true"), lines.toString());
        assertEquals(12, data(lines, "quickpositioning").getJSONArray("items").size());
    }

    @Test
    void atMostTwentyEmployeesWithTheTip() {
        // Eighteen numbered ids plus 1001 give nineteen employees, one short of the limit.
        String nineteen = IntStream.rangeClosed(1, 18).mapToObj(String::valueOf).collect(Collectors.joining(",")) + ",1001";
        host.run("open hrti_talentcomparison employeeIds=\"" + nineteen + "\"");
        // 19 is already compared, so only 1002 is new; it is still inserted, reaching twenty, and
        // the tip is shown.
        List<String> lines = host.run("event contentflex insertEmployee 1002,19");
        assertTrue(lines.contains(FORM + "tip - 最多支持对比20人。"), lines.toString());
        assertInserted(lines, "1002");
        // At twenty, asking to add gives only the tip, and the picker is not opened.
        lines = host.run("event contentflex toAddEmployee");
        assertEquals(1, lines.size());
        assertEquals(FORM + "tip - 最多支持对比20人。", lines.get(0));
        // Picking at the limit shows the tip and cancels the picker selection.
        assertEquals(List.of(FORM + "tip - 最多支持对比20人。", FORM + "cancel multiemployee true"), host.run("f7 multiemployee 1002"));
    }

    @Test
    void incumbentsArePagedTenAPage() {
        // Eleven copies of relation 12 get ids 101 to 111 and employees 1101 to 1111, so with the
        // original employee the position has twelve incumbents.
        DynamicObject relation = DataStore.rows("hrpi_empposorgrel").stream().filter(r -> r.getLong("id") == 12).findFirst().get();
        for (long i = 1; i <= 11; i++) {
            DynamicObject copy = relation.copy();
            copy.set("id", 100 + i);
            copy.set("employee_id", 1100 + i);
            DataStore.rows("hrpi_empposorgrel").add(copy);
        }
        JSONObject profile = data(host.run("open hrti_talentcomparison positionId=2002"), "jobprofile");
        // Ten per page gives page 1, a total of 12 and ten rows.
        assertEquals("1,12,10", profile.getString("page") + "," + profile.getString("total") + "," + profile.getJSONArray("list").size());
        profile = data(host.run("event jobprofile changeIncumbentPage {\"page\":2}"), "jobprofile");
        // Page 2 holds the remaining two incumbents, 1110 and 1111.
        assertEquals("2,1110,1111", profile.getString("page") + "," + ids(profile.getJSONArray("list"), "employeeId"));
        // past the last page: the last page again
        profile = data(host.run("event jobprofile changeIncumbentPage {\"page\":5}"), "jobprofile");
        // Asking for page 5 of two pages falls back to page 2 with the same rows.
        assertEquals("2,1110,1111", profile.getString("page") + "," + ids(profile.getJSONArray("list"), "employeeId"));
    }
}
