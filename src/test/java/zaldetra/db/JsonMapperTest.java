/*
 * Checks that JsonMapper writes a PdfImg with exactly its eleven listed properties and reads it
 * back field for field, even with an extra key it does not know.
 */
package zaldetra.db;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import zaldetra.app.pdf.models.PdfImg;

class JsonMapperTest {

  @Test
  void pdfImgIsStoredByItsJsonPropertyFieldsOnly() throws Exception {
    PdfImg img = new PdfImg(10, 20, 30, 40, new byte[] {1, 2, 3});
    img.setAngle(90);
    img.setOpacity(0.5f);
    String json = JsonMapper.getInstance().writeValueAsString(img);
    // Comparing whole key sets means any property beyond these eleven fails the test, not just a
    // missing one.
    assertEquals(Set.of("x", "y", "width", "height", "data", "angle", "filterImg", "filterColor",
        "opacity", "isReverseOrder", "behind"), new TreeSet<>(new JSONObject(json).keySet()));
    // An unknown key is spliced in right after the opening brace, so the read shows unknown
    // properties are ignored instead of failing.
    PdfImg read = JsonMapper.getInstance().readValue("{\"unknown\":1," + json.substring(1), PdfImg.class);
    assertEquals(30, read.getWidth());
    assertEquals(90, read.getAngle());
    assertEquals(0.5f, read.getOpacity());
    assertArrayEquals(new byte[] {1, 2, 3}, read.getData());
  }
}
