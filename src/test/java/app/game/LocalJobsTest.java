package app.game;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class LocalJobsTest {
	static void as(Application.ApplicationType type, Runnable r) {
		Application real = Gdx.app;
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
				(p, m, a) -> m.getName().equals("getType") ? type : m.invoke(real, a));
		try { r.run(); } finally { Gdx.app = real; }
	}

	static void tap(Widget w) {
		ClickRegion r = (ClickRegion) w.createItems().get(0);
		r.owner.handleEvent(r, 0, 0);
	}

	static void choose(ScrollList list, int row) {
		tap(list);
		list.cursor.selected = row;
		list.handleEvent(new ClickRegion(-1002, 0, 0, 1, 1, list.cursor, list), 0, 0);
		for (int i = 0; i < 4; i++) list.tick();
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	void explore() throws Exception {
		try (Wire wire = Wire.open()) {
			wire.onApp(() -> as(Application.ApplicationType.Desktop, () -> {
				try {
				Game.getInstance().screenManager = GameScreen2.getInstance();
				Unit.current().saveSlot = 7;
				Storage.delete("arr_auto7");
				OptionsScreen3 o = new OptionsScreen3();
				ToggleButton[][] rows = o.rowButtons;
				tap(rows[0][2]);
				System.out.println("active " + o.active + " settings " + Arrays.toString(o.settings));
				System.out.println("stored " + Arrays.toString(Storage.load("arr_auto7")));
				tap(rows[0][0]);
				ScrollList[] sliders = (ScrollList[]) field(o, "sliders");
				choose(sliders[0], 3);
				System.out.println("sound " + o.getSoundValue() + " stored " + Arrays.toString(Storage.load("arr_auto7")));
				o.setPage(1);
				tap(rows[1][4]);
				System.out.println("stored " + Arrays.toString(Storage.load("arr_auto7")));
				ToggleButton sfx = (ToggleButton) field(o, "sfxToggle");
				boolean before = ConfigStore.getInstance().isFlagSet(35);
				tap(sfx);
				System.out.println("sfx " + before + " -> " + ConfigStore.getInstance().isFlagSet(35));
				o.setPage(2);
				ScrollList[] cs = (ScrollList[]) field(o, "choiceSliders");
				System.out.println("cs " + Arrays.toString(cs));
				choose(cs[2], 0);
				System.out.println("byte9 " + ConfigStore.getInstance().getByte(9));
				} catch (Exception e) { throw new RuntimeException(e); }
			}));
		}
	}
}
