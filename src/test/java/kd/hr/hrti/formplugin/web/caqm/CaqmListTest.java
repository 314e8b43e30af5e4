/*
 * The certification lists and the portrait card list driven through the host runner.
 */
package kd.hr.hrti.formplugin.web.caqm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.HostRunner;

/**
 * Drives the certification lists and the card list; each test gets a fresh host runner.
 */
class CaqmListTest {

    private final HostRunner host = new HostRunner(Path.of("src/test/resources/data.json"));

    /**
     * Only lines containing " row " count; the text after the third space is parsed as JSON and
     * the key's values are joined in output order.
     */
    private static String rows(List<String> out, String key) {
        return out.stream().filter(l -> l.contains(" row "))
                .map(l -> JSON.parseObject(l.split(" ", 4)[3]).getString(key)).collect(Collectors.joining(","));
    }

    @Test
    void teamViewShowsPassedRowsNewestFirstWithStopText() {
        List<String> out = host.run("open hrti_caqmteamview", "list");
        assertEquals("904,905,901,906,902", rows(out, "id"));
        // 2199-01-01 itself is a date, later days read 至今, no stop date keeps the blank default
        assertEquals("2199-01-01, ,至今, ,2022-12-31", rows(out, "disenabledatetxt"));
    }

    @Test
    void processListGivesEnabledPassedRowsThreeAFetch() {
        host.run("open hrti_cerprocessrecord");
        // The request asks for ten rows from offset 0, but only three come back; from offset 3 the
        // next row is 906.
        assertEquals("901,902,905", rows(host.run("list 0 10"), "id"));
        assertEquals("906", rows(host.run("list 3 10"), "id"));
    }

    @Test
    void cardListShowsHandedOverCardsWithoutDeprecated() {
        // The ids are handed over as a Base64 string in the parent cache under filterIds; 8701 is
        // left out of the list.
        String ids = SerializationUtils.serializeToBase64(new ArrayList<>(List.of("8701", "8702", "8703")));
        List<String> out = host.run("parentcache filterIds " + ids, "open hrti_cardlist", "list");
        assertEquals("8702,8703", rows(out, "id"));
    }
}
