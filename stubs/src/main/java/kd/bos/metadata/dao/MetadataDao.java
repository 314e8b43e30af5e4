/* Stand-in for the form platform, not the platform: reads form metadata, the classpath files metadata/<formId>.json
   (formId, id, app, entity, plugins, controls: key, type, name, entity, items, hidden, invisible). */
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public final class MetadataDao {
    private MetadataDao() {
    }

    /** The form metadata whose `id` is given, or null. */
    public static FormMetadata readRuntimeMeta(String id, MetaCategory category) {
        // The category argument is ignored here: every metadata file on the classpath is parsed on
        // each call and matched on its id, whereas the platform reads metadata of the given
        // category.
        for (JSONObject form : all()) {
            if (id.equals(form.getString("id"))) {
                List<ControlAp<?>> items = new ArrayList<>();
                flatten(form.getJSONArray("controls"), items);
                return new FormMetadata(items);
            }
        }
        return null;
    }

    private static void flatten(JSONArray controls, List<ControlAp<?>> items) {
        for (int i = 0; controls != null && i < controls.size(); i++) {
            JSONObject c = controls.getJSONObject(i);
            String name = c.getString("name");
            items.add(new ControlAp<>(c.getString("key"), name == null ? null : new LocaleString(name),
                    c.getBooleanValue("hidden"), c.getBooleanValue("invisible")));
            flatten(c.getJSONArray("items"), items);
        }
    }

    /** Stub extra: the metadata of a form, or null when it has none. */
    public static JSONObject form(String formId) {
        try (InputStream in = MetadataDao.class.getClassLoader().getResourceAsStream("metadata/" + formId + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<JSONObject> all() {
        List<JSONObject> forms = new ArrayList<>();
        try {
            for (URL dir : Collections.list(MetadataDao.class.getClassLoader().getResources("metadata"))) {
                URI uri = dir.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // already open
                    }
                }
                try (Stream<Path> files = Files.list(Path.of(uri))) {
                    for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                        if (p.toString().endsWith(".json")) {
                            forms.add(JSON.parseObject(Files.readString(p)));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return forms;
    }
}
