package com.galvivo.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import com.galvivo.auth.AuthKeys;
import com.galvivo.base.HiveInitProvider;
import com.galvivo.base.Property;
import com.galvivo.push.PushKeys;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationImplTest {

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(HiveInitProvider.class, "com.rentevo.monster.global.HiveInitProvider");
	}

	@Test
	public void hiveConfigFileGivesTheSettings() {
		assertEquals("com.rentevo.monster.global", ConfigurationImpl.INSTANCE.getAppId());
		assertEquals(10, ConfigurationImpl.INSTANCE.getHttpConnectTimeout());
		assertEquals(com.galvivo.ui.Configuration.HiveOrientation.portrait, ConfigurationImpl.INSTANCE.getHiveOrientation());
	}

	@Test
	public void valueSetByTheGameOutlivesAReadOfTheFile() {
		ConfigurationImpl.INSTANCE.setServerId("server-7");
		com.prilerex.hivecore.Configuration.INSTANCE.setCompanyIndex(9);

		ConfigurationImpl.INSTANCE.parseXmlConfigurationFile();

		assertEquals("server-7", ConfigurationImpl.INSTANCE.getServerId());
		assertEquals(1, ConfigurationImpl.INSTANCE.getCompanyIndex());
	}

	@Test
	public void settingsFileIsWrittenEncryptedAndReadBack() throws Exception {
		com.prilerex.hivecore.Property written = new com.prilerex.hivecore.Property("settings-test.dat");
		written.set("coreconfig.hive_country", "JP");
		assertTrue(written.write());

		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "hive/settings-test.dat");
		assertFalse(new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("JP"));
		assertEquals("JP", new com.prilerex.hivecore.Property("settings-test.dat").get("coreconfig.hive_country"));
	}

	@Test
	public void oldModulesPropertiesMoveIntoTheLibrarysFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		write(context, "moduleData.props", "did_data=D1\n");
		write(context, "activeUser.props", "agreement_version=3\nagreement_log_property=agreement_log_completed\n");
		context.getFilesDir().mkdirs();
		try (OutputStream out = new java.io.FileOutputStream(new java.io.File(context.getFilesDir(), "push.properties"))) {
			out.write("FCM_REG_ID=F1\nisAgreeNotice=1\n".getBytes());
		}
		Robolectric.buildActivity(Activity.class).setup();

		ConfigurationImpl.INSTANCE.migrateSdkv1PropData();

		Property property = Property.Companion.getINSTANCE();
		assertEquals("D1", property.getValue(AuthKeys.DID));
		assertEquals("3", property.getValue(AuthKeys.AGREEMENT_VERSION));
		assertEquals(AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED, property.getValue(AuthKeys.AGREEMENT_LOG_PROPERTY));
		assertEquals("F1", property.getValue(PushKeys.REGID_FCM));
		assertEquals("true", property.getValue(PushKeys.IS_AGREE_NOTICE));
		assertEquals("true", property.getValue(AuthKeys.MIGRATION_COMPLETION));
	}

	private static void write(Context context, String name, String text) throws Exception {
		try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(text.getBytes());
		}
	}
}
