package zaldetra.storage;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import zaldetra.db.JsonMapper;

class AppDataTest {

  @Test
  void savedStateIsReadBackFromTheFile() throws Exception {
    AppData data = AppData.get();
    data.action = AppData.Action.PRINT;
    data.templateIndex = 2;
    data.guardarOrFail();
    AppData read = JsonMapper.getInstance().readValue(AppData.file(), AppData.class);
    assertEquals(AppData.Action.PRINT, read.action);
    assertEquals(2, read.templateIndex);
    assertTrue(read.recordarAyuda);
  }
}
