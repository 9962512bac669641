// Stand-in for the host platform's kd.bos.entity.EntityMetadataCache: reads an entity's fields from the classpath resource
// metadata/<number>.meta. One line a field: "name[:caption] PropClass [>refentity] [!] [default=v] [scale=n] [unit=field]
// [items=v:caption,...]"; "!" marks it mandatory. Lines indented under an EntryProp are the entry's fields. "#" starts a
// comment. Every record and entry row gets a LongProp "id" unless the file declares one; entry rows also get "seq".
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.QtyProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            type = read(number);
            TYPES.put(number, type);
        }
        return type;
    }

    private static MainEntityType read(String number) {
        InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + number + ".meta");
        if (in == null) {
            throw new IllegalArgumentException("No metadata for entity " + number);
        }
        MainEntityType type = new MainEntityType(number);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            DynamicObjectType entry = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                boolean indented = Character.isWhitespace(line.charAt(0));
                DynamicProperty property = parse(line.trim().split("\\s+"));
                DynamicObjectType owner = indented ? entry : type;
                owner.addProperty(property);
                if (property instanceof EntryProp) {
                    entry = ((EntryProp) property).getItemType();
                    entry.addProperty(parse(new String[]{"seq", "IntegerProp"}));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        addId(type);
        for (Object property : type.getProperties()) {
            if (property instanceof EntryProp) {
                addId(((EntryProp) property).getItemType());
            }
        }
        return type;
    }

    private static void addId(DynamicObjectType type) {
        if (type.getProperty("id") == null) {
            type.getProperties().add(0, parse(new String[]{"id", "LongProp"}));
        }
    }

    private static DynamicProperty parse(String[] tokens) {
        String[] names = tokens[0].split(":", 2);
        DynamicProperty property;
        if ("EntryProp".equals(tokens[1])) {
            property = new EntryProp(new DynamicObjectType(names[0]));
        } else {
            try {
                property = (DynamicProperty) Class.forName("kd.bos.entity.property." + tokens[1]).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Unknown property class " + tokens[1], e);
            }
        }
        property.setName(names[0]);
        property.setDisplayName(new LocaleString(names.length > 1 ? names[1] : names[0]));
        for (int i = 2; i < tokens.length; i++) {
            String token = tokens[i];
            String value = token.substring(token.indexOf('=') + 1);
            if (token.startsWith(">")) {
                if (property instanceof MulBasedataProp) {
                    ((MulBasedataProp) property).setBaseEntityId(token.substring(1));
                } else {
                    ((BasedataProp) property).setBaseEntityId(token.substring(1));
                }
            } else if ("!".equals(token)) {
                property.setMustInput(true);
            } else if (token.startsWith("default=")) {
                property.setDefValue(value);
            } else if (token.startsWith("scale=")) {
                ((DecimalProp) property).setScale(Integer.parseInt(value));
            } else if (token.startsWith("unit=")) {
                ((QtyProp) property).setRelatedUnit(value);
            } else if (token.startsWith("items=")) {
                for (String item : value.split(",")) {
                    String[] pair = item.split(":", 2);
                    ((ComboProp) property).getComboItems().add(
                            new ValueMapItem(pair[0], new LocaleString(pair.length > 1 ? pair[1] : pair[0])));
                }
            } else {
                throw new IllegalArgumentException("Unknown metadata option " + token);
            }
        }
        return property;
    }
}
