package br.com.solvovia.brainfeed;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every id of the committed R classes names the resource of that type and name in the packaged app.
 */
@RunWith(RobolectricTestRunner.class)
public class RTest {

	@Test
	public void idsNameThePackagedResources() throws IllegalAccessException {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> r : new Class<?>[] { R.class, br.com.solvovia.brainfeed.descontatu.R.class }) {
			for (Class<?> type : r.getClasses()) {
				for (Field field : type.getFields()) {
					int id = field.getInt(null);
					assertEquals(field.toString(), type.getSimpleName(), resources.getResourceTypeName(id));
					assertEquals(field.toString(), field.getName(), resources.getResourceEntryName(id));
				}
			}
		}
	}
}
