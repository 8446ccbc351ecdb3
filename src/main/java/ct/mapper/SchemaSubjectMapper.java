/*
 * Copies a mapped schema entry's subject, id, version, type and text into a new SchemaSubjectDTO.
 */
package ct.mapper;

import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;

import ct.mapping.SchemaMapping;

/**
 * Turns a mapped schema into the subject version the schema window shows.
 */
public final class SchemaSubjectMapper {

    private SchemaSubjectMapper() {
    }

    /**
     * Copies the five fields one to one. A null entry throws a NullPointerException.
     */
    public static SchemaSubjectDTO toSchemaSubject(SchemaMapping.SchemaMappingEntry entry) {
        SchemaSubjectDTO dto = new SchemaSubjectDTO();
        dto.setSubject(entry.getSubject());
        dto.setId(entry.getId());
        dto.setVersion(entry.getVersion());
        dto.setSchemaType(entry.getSchemaType());
        dto.setSchema(entry.getSchema());
        return dto;
    }
}
