/*
 * The capability storage form driven through the host runner: type and range type rules, the job
 * pickers narrowed level by level with back-fill, capability items and the changed state.
 */
package kd.hr.hrti.formplugin.web.capacity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.HostRunner;

/**
 * Each test method gets its own instance under JUnit's default lifecycle, so the host runner
 * starts from the seeded data every time and form state never carries from one test to the next.
 */
class CapacityStorageTest {

    /**
     * Every output line of this form starts with this key and a space, so the checks below pass
     * only the rest of the line.
     */
    private static final String F = "hrti_capacitystorage ";

    private final HostRunner host = new HostRunner(Path.of("src/test/resources/data.json"));

    /**
     * Each expected line must appear somewhere in the output, in any order; a failure message
     * shows the whole output.
     */
    private static void has(List<String> out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(F + line), line + " missing in " + out);
        }
    }

    @Test
    void typeSwitchShowsRangesAndResetsScope() {
        // A job sequence is picked before the type changes so that switching to type 1 can be seen
        // to clear it.
        host.run("open " + F + "status=ADDNEW", "f7 capstorjobseq 4001");
        has(host.run("set type \"3\""), "visible subjectrange1 true", "visible subjectrange0 false",
                "value countrynot true", "value isadminnot true", "value isadmintrue false");
        has(host.run("set type \"1\""), "visible subjectrange0 true", "visible flexpanelap1 false",
                "value capstorjobseq ", "enable capstorjobfamily false");
        has(host.run("set type \"2\""), "visible flexpanelap1 true");
        // The two admin boxes exclude each other: ticking the "true" box unticks the "not" box.
        has(host.run("set isadmintrue true"), "value isadminnot false");
        // Clearing a "not" box makes its matching field required; for the organisation it is also
        // enabled.
        has(host.run("set orgnot false"), "mustinput capacityorg true", "enable capacityorg true");
        has(host.run("set countrynot false"), "mustinput country true");
    }

    @Test
    void rangeTypeSetsRequiredFieldsAndHint() {
        host.run("open " + F + "status=ADDNEW", "set type \"3\"", "f7 capstorjobseq 4001");
        // Range type 2 shows hint 8601 from the data file, drops the sequence requirement,
        // requires the post and clears the sequence picked earlier.
        has(host.run("set rangetype \"2\""), "hint hintap 8601 职位适用范围按序列、族、类逐级选择",
                "mustinput capstorjobseq false", "mustinput post true", "visible joblabelap false", "value capstorjobseq ");
        has(host.run("set rangetype \"3\""), "mustinput capstorjobseq true", "mustinput post true", "visible postlabelap true");
    }

    @Test
    void rangeTypeWithoutHintsStillSetsRequiredFields(@TempDir Path dir) throws IOException {
        // No hint is configured for the form, so the prompt service answers null
        Path data = dir.resolve("data.json");
        // Renaming the hintap key in a copy of the data leaves the form with no hint, so the
        // required-field rules must still apply without one.
        Files.writeString(data, Files.readString(Path.of("src/test/resources/data.json")).replace("\"hintap\"", "\"none\""));
        HostRunner bare = new HostRunner(data);
        bare.run("open " + F + "status=ADDNEW", "set type \"3\"");
        has(bare.run("set rangetype \"2\""), "mustinput capstorjobseq false", "mustinput post true");
    }

    @Test
    void pickersNarrowLevelByLevelAndJobsBackFill() {
        host.run("open " + F + "status=ADDNEW", "set type \"3\"", "f7 capstorjobseq 4001");
        // Of the two families picked, only 4101 ends up in the family filter, and picking a family
        // enables the class picker.
        has(host.run("f7 capstorjobfamily 4101,4102"), "filter capstorjobfamily id in [4101]", "enable capstorjobclass true");
        // 3005 belongs to another sequence and family; the class is back-filled and the jobs stay
        List<String> out = host.run("f7 capjob 3003,3004,3005");
        has(out, "filter capjob jobseq in [4001]", "filter capjob jobfamily in [4101]");
        // The back-filled classes are accepted in either order, because the order of that value is
        // not fixed.
        assertTrue(out.contains(F + "value capstorjobclass 4201,4202") || out.contains(F + "value capstorjobclass 4202,4201"), out.toString());
        // No capjob value line appears, so picking jobs from another sequence does not reset the
        // jobs.
        assertFalse(out.stream().anyMatch(l -> l.startsWith(F + "value capjob")), out.toString());
        // Picking classes narrows the class filter to 4201 and 4202 and clears the jobs.
        has(host.run("f7 capstorjobclass 4201,4203"), "filter capstorjobclass id in [4201, 4202]", "value capjob ");
    }

    @Test
    void editRebuildsItemsUnderTheDataRuleAndLeavesNoChanges() {
        has(host.run("open " + F + "status=EDIT pkid=8501"), "value capitemclick 8001,8002",
                "visible subjectrange1 true", "mustinput capstorjobseq true");
        // Adding an entry opens the item picker limited to organisation 5001 and passes in the
        // items already chosen.
        has(host.run("item advcontoolbarap addentry"), "filter capitemclick org = 5001",
                "show hbss_capacityitem Modal {\"field\":\"capitemclick\",\"value\":\"8001,8002\"}");
        has(host.run("f7 capitemclick 8002,8003"), "value entryentity [{\"capitem\":8002}]");
        // Submitting and then closing must report no unsaved change; the view-status run below
        // checks the same thing.
        has(host.run("op submit", "close"), "changed - false");
        host.run("open " + F + "status=VIEW pkid=8501", "item advcontoolbarap addentry");
        has(host.run("close"), "changed - false");
    }
}
