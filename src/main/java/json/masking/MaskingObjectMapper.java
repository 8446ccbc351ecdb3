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
 * An object mapper that writes the fields marked {@link Masked} as asterisks, so secrets do not
 * show when settings are displayed.
 */
public class MaskingObjectMapper extends ObjectMapper {

    static final String MASK = "********";

    private static final Pattern JAAS_SECRET = Pattern.compile("(?i)\\b(password|secret|token)\\s*=\\s*\"[^\"]*\"");

    public MaskingObjectMapper() {
        registerModule(new SimpleModule("masking").setSerializerModifier(new BeanSerializerModifier() {
            @Override
            public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription description,
                    List<BeanPropertyWriter> properties) {
                for (BeanPropertyWriter property : properties) {
                    if (property.getAnnotation(Masked.class) != null) {
                        property.assignSerializer(new MaskSerializer());
                    } else if (property.getType().hasRawClass(String.class)) {
                        property.assignSerializer(new JaasSecretSerializer());
                    }
                }
                return properties;
            }
        }));
    }

    /**
     * Masks the quoted secrets of a JAAS config (password="...") inside an otherwise shown value.
     */
    private static final class JaasSecretSerializer extends JsonSerializer<Object> {
        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeString(JAAS_SECRET.matcher(value.toString()).replaceAll("$1=\"" + MASK + "\""));
        }
    }

    private static final class MaskSerializer extends JsonSerializer<Object> {
        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeString(MASK);
        }
    }
}
