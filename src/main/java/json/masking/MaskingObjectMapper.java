/*
 * Makes a Jackson ObjectMapper whose serializer modifier reassigns property serializers while each
 * bean's serializer is built. A property annotated Masked always writes MASK. Every other String
 * property is written through a pattern that masks quoted password, secret and token values.
 * Properties of other types keep Jackson's default serializers.
 */
package json.masking;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An ObjectMapper for showing objects: fields marked {@link Masked} are written as "****".
 */
public class MaskingObjectMapper extends ObjectMapper {

    public static final String MASK = "****";

    public MaskingObjectMapper() {
        SimpleModule module = new SimpleModule("masking");
        module.setSerializerModifier(new BeanSerializerModifier() {
            @Override
            public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription description,
                                                             List<BeanPropertyWriter> properties) {
                // Changes the writers in place and returns the same list; Jackson runs this when
                // it builds a bean serializer, not on every write.
                for (BeanPropertyWriter property : properties) {
                    if (property.getAnnotation(Masked.class) != null) {
                        property.assignSerializer(MASKED);
                    } else if (property.getType().hasRawClass(String.class)) {
                        property.assignSerializer(JAAS_SECRETS);
                    }
                }
                return properties;
            }
        });
        registerModule(module);
    }

    /**
     * Matches password, secret or token as a whole word in any case, optional spaces around =,
     * then a double-quoted value without inner quotes. For example, password = "abc" matches,
     * while mypassword="abc" and password=abc do not.
     */
    private static final Pattern JAAS_SECRET = Pattern.compile("(?i)\\b(password|secret|token)\\s*=\\s*\"[^\"]*\"");

    /**
     * Masks the quoted secrets of a JAAS config (password="...") inside an otherwise shown value.
     */
    private static final JsonSerializer<Object> JAAS_SECRETS = new JsonSerializer<>() {
        @Override
        public void serialize(Object value, JsonGenerator generator, SerializerProvider provider) throws IOException {
            // $1 keeps the matched key as written but drops the spaces, so Password = "x" becomes
            // Password="****"; the rest of the text is unchanged.
            generator.writeString(JAAS_SECRET.matcher(value.toString()).replaceAll("$1=\"" + MASK + "\""));
        }
    };

    /**
     * Writes MASK whatever the value, so neither the content nor its length shows.
     */
    private static final JsonSerializer<Object> MASKED = new JsonSerializer<>() {
        @Override
        public void serialize(Object value, JsonGenerator generator, SerializerProvider provider) throws IOException {
            generator.writeString(MASK);
        }
    };
}
