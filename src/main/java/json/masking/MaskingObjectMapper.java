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
                for (BeanPropertyWriter property : properties) {
                    if (property.getAnnotation(Masked.class) != null) {
                        property.assignSerializer(MASKED);
                    }
                }
                return properties;
            }
        });
        registerModule(module);
    }

    private static final JsonSerializer<Object> MASKED = new JsonSerializer<>() {
        @Override
        public void serialize(Object value, JsonGenerator generator, SerializerProvider provider) throws IOException {
            generator.writeString(MASK);
        }
    };
}
