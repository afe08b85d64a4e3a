/*
 * Sets up one shared ObjectMapper that maps JSON to public fields only. PdfTemplate uses it for
 * storing and parsing templates. The instance is created once, when the class loads.
 */
package zaldetra.db;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The project's Jackson mapper: only public fields and @JsonProperty fields are (de)serialized,
 * never getters or setters; unknown properties are ignored.
 */
public class JsonMapper extends ObjectMapper {

  private static final JsonMapper INSTANCE = new JsonMapper();

  private JsonMapper() {
    // Order matters: every accessor is set to NONE first and fields are then widened to public, so
    // the second call is not undone.
    setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
    setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY);
    // An export with extra properties still parses; the unknown ones are dropped.
    configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  public static JsonMapper getInstance() {
    return INSTANCE;
  }

  /**
   * Reads from a parser the caller already created, with a generic type token.
   */
  public <T> T deserialize(JsonParser parser, TypeReference<T> type) throws IOException {
    return readValue(parser, type);
  }
}
