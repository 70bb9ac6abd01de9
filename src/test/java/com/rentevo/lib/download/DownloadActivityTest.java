package com.rentevo.lib.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.monster.global.AppStart;
import com.rentevo.push.GameActivity;
import com.rentevo.server.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The expansion file: AdditionalFileManager opens DownloadActivity, whose DownloadTask reports through MessageDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	@Test
	public void theExpansionFileIsDownloadedWithItsProgressAndThenFound() throws Exception {
		byte[] file = new byte[300000];
		file[299999] = 7;
		DownloadActivity download = startDownload(file, file.length);

		assertEquals(2, shadowOf(download).getResultCode());
		assertEquals("100 %", download.progressText.getText().toString());
		assertArrayEquals(file, Files.readAllBytes(new File(download.getFilesDir(), "expansion/main.1.obb").toPath()));
		// the next start finds the whole file and goes on
		assertTrue(AdditionalFileManager.getInstance().startDownload(GameActivity.mContext, CircleSettings.getDownloadUrl(), "main.1.obb", file.length));
	}

	@Test
	public void aFileOfAnotherSizeThanTheConfigSaysIsAnError() throws Exception {
		DownloadActivity download = startDownload(new byte[1000], 1200);

		assertEquals(99, shadowOf(download).getResultCode());
		assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("File size mismatched"));
	}

	/** Starts the app, puts the file on the server, and runs the download that the config asks for to its end. */
	static DownloadActivity startDownload(byte[] file, long configSize) throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		GameActivity game = AppStart.start();
		FileServer.files.put("live.publisher.example/expansion/1.0/main.1.obb", file);
		CircleSettings.initExpansionFile(game, "1.0", "main.1.obb", configSize);
		assertFalse(AdditionalFileManager.getInstance().startDownload(game, CircleSettings.getDownloadUrl(), CircleSettings.getDownloadFileName(), CircleSettings.getDownloadFileSize()));

		ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(33339, next.requestCode);
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, next.intent).setup().get();
		// the device is on mobile data: asked to go to Wi-Fi first, the player goes on without
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue("the download does not end", AppStart.until(download::isFinishing));
		return download;
	}
}
