/*
 * Runs the app's downloads under Robolectric against a local ContentServer. Each test copies
 * stubs/content into a fresh temporary folder, serves it through the server as an HTTP and HTTPS
 * proxy, and may edit the served files beforehand. Each test drives the screens with Phone, polls
 * with Phone.idle until a dialog, started activity or toast appears, and then checks stored
 * preferences, unpacked files and the server's requests.log. tearDown stops the server and clears
 * the proxy properties, so no later test reaches it.
 */
package com.drabetia.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
    /**
     * A new folder for each test, so served files one test edits are gone for the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        Path source = Paths.get("stubs/content");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists a directory before its contents, so each target directory exists
            // before files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = folder.getRoot().toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file))
                    Files.createDirectories(target);
                else
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Serves the copied tree; tests change the folder afterwards and expect the changed files
        // to be served.
        server = new ContentServer(folder.getRoot(), 0);
        // Routes the app's HTTP and HTTPS requests through the server via the proxy system
        // properties that tearDown clears.
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private String requests() throws Exception {
        // The server's log of requests in the served folder. It does not exist before the first
        // request and is then read as "".
        File log = new File(folder.getRoot(), "requests.log");
        return log.isFile() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    @Test
    public void theConfigurationIsStoredAndANewerVersionBringsTheUpdateNotice() throws Exception {
        Phrasebook home = Phone.home("fr");
        AlertDialog notice = null;
        // The configuration is fetched in the background, so the test idles up to 200 rounds until
        // an AlertDialog is showing.
        for (int i = 0; i < 200 && notice == null; i++) {
            Phone.idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
                notice = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull(notice);
        assertNotNull(Phone.findText(notice.getWindow().getDecorView(), "Version 9.0.0 is available. Update now?"));
        assertEquals("http://phrasebook-app.example/download/download_phrasebook.php",
                PreferenceManager.getDefaultSharedPreferences(home).getString("CLOUD_DOWNLOAD_LINK", ""));
        assertEquals(4000, PreferenceManager.getDefaultSharedPreferences(home).getInt("sessionTimeout", 0));
        assertEquals(1000, PreferenceManager.getDefaultSharedPreferences(home).getInt("socketTimeout", 0));
        // The default passed is true, so reading false proves the value was written from the
        // configuration.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(home).getBoolean("IS_ASK_GDPR", true));
        // The configuration was requested over HTTPS.
        assertTrue(requests().contains("GET https://config-main.example/phrasebook/config.txt"));
    }

    @Test
    public void aBlockedSecureLinkIsNotSwappedForPlainHttp() throws Exception {
        // Without the HTTPS proxy the secure request cannot reach the server. No request for
        // config.txt of any scheme, and no stored link, shows there was no retry over plain HTTP.
        System.clearProperty("https.proxyHost");
        Phrasebook home = Phone.home("fr");
        for (int i = 0; i < 100; i++)
            Phone.idle();
        assertTrue(!requests().contains("config.txt"));
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(home).contains("CLOUD_DOWNLOAD_LINK"));
    }

    @Test
    public void anUpdateFlagWithoutAVersionIsStoredWithNoNotice() throws Exception {
        Path config = folder.getRoot().toPath().resolve("phrasebook/config.txt");
        // Serves the configuration without its version= line.
        Files.write(config, Files.readAllLines(config).stream().filter(line -> !line.startsWith("version=")).collect(Collectors.toList()));
        Phrasebook home = Phone.home("fr");
        // Waits until the configuration is fetched, then runs 50 more rounds so any notice has
        // time to appear before asserting there is none.
        for (int i = 0; i < 200 && !requests().contains("config.txt"); i++)
            Phone.idle();
        for (int i = 0; i < 50; i++)
            Phone.idle();
        // The other configuration values are still stored.
        assertEquals(4000, PreferenceManager.getDefaultSharedPreferences(home).getInt("sessionTimeout", 0));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anExtraLanguagesSoundPackIsDownloadedAndUnzipped() throws Exception {
        LanguageSetting picker = Robolectric.buildActivity(LanguageSetting.class).setup().get();
        Phone.idle();
        Phone.clickRow(Phone.findText(picker.getWindow().getDecorView(), "Russian"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Agrees to download the Russian sounds.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = null;
        // The download runs on a real background thread, so each round sleeps 20 ms. The test
        // stops once the screen starts its next activity, after at most about 6 s.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(20);
            Phone.idle();
            next = shadowOf(picker).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("ru", SharedClass.getLearnLanguageSetting(picker));
        File sounds = new File(SharedClass.getExtraSoundFilePath(picker, "ru"));
        // Files from the pack end up in the extra sound folder for ru.
        assertTrue(new File(sounds, "ru_1.mp3").isFile());
        assertTrue(new File(sounds, "ru_16.mp3").isFile());
        // A statistics request carrying the package name is sent as well.
        assertTrue(requests().contains("GET http://stat.phrasebook-app.example/stat.php?package=com.drabetia.phrasebook"));
    }

    /** Picks Russian, agrees to the download and runs the screen until it goes on or toasts. */
    private Intent downloadRussian(LanguageSetting picker) throws Exception {
        Phone.idle();
        Phone.clickRow(Phone.findText(picker.getWindow().getDecorView(), "Russian"));
        // The task is read through a supplier, because it exists only after the download is agreed
        // to.
        return agreeAndWait(picker, () -> picker.task);
    }

    private Intent agreeAndWait(Activity screen, Supplier<AsyncTask<?, ?, ?>> task) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a task still polling after 10 s is cancelled, as leaving the screen would
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(10000);
                task.get().cancel(false);
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so a watchdog still sleeping does not keep the JVM alive.
        watchdog.setDaemon(true);
        watchdog.start();
        Intent next = null;
        // Stops on a started activity, on any toast, or after 300 rounds; a toasted error
        // therefore returns null.
        for (int i = 0; i < 300 && next == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            Phone.idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aSoundPackServedShortEndsWithTheDownloadError() throws Exception {
        Path pack = folder.getRoot().toPath().resolve("sound/ru_pic.jpg");
        // Cuts the served pack to its first 1000 bytes, so the download ends short.
        Files.write(pack, Arrays.copyOf(Files.readAllBytes(pack), 1000));
        LanguageSetting picker = Robolectric.buildActivity(LanguageSetting.class).setup().get();
        assertEquals(null, downloadRussian(picker));
        assertEquals(picker.getString(R.string.msg_download_error), ShadowToast.getTextOfLatestToast());
        // After the failed download the learn language stays unset.
        assertEquals("", SharedClass.getLearnLanguageSetting(picker));
    }

    @Test
    public void theStartScreensDownloadServedShortEndsWithTheDownloadError() throws Exception {
        Path pack = folder.getRoot().toPath().resolve("sound/ru_pic.jpg");
        Files.write(pack, Arrays.copyOf(Files.readAllBytes(pack), 1000));
        // no configuration, so no update notice comes before the download prompt
        Files.delete(folder.getRoot().toPath().resolve("phrasebook/config.txt"));
        // With ru as the learn language and en_US preferred, the home screen itself prompts for
        // the ru download when it starts.
        SharedClass.setLearnLanguage(RuntimeEnvironment.getApplication(), "ru");
        SharedClass.setPreferredLanguage(RuntimeEnvironment.getApplication(), "en_US");
        Phrasebook home = Robolectric.buildActivity(Phrasebook.class,
                new Intent(RuntimeEnvironment.getApplication(), Phrasebook.class).putExtra("start", false)).setup().get();
        // Waits up to 200 rounds for that prompt.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++)
            Phone.idle();
        Intent next = agreeAndWait(home, () -> home.task);
        // After the failure the home screen goes to LanguageSetting and shows the download error.
        assertEquals(LanguageSetting.class.getName(), next.getComponent().getClassName());
        assertEquals(home.getString(R.string.msg_download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSoundPackWithAFolderIsInstalled() throws Exception {
        // Replaces the pack with a zip holding a file, a folder entry and a file inside that
        // folder. Each file is 50000 zero bytes and the folder entry is empty.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(folder.getRoot().toPath().resolve("sound/ru_pic.jpg")))) {
            for (String name : new String[] {"ru_1.mp3", "more/", "more/ru_16.mp3"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(new byte[name.endsWith("/") ? 0 : 50000]);
                zip.closeEntry();
            }
        }
        LanguageSetting picker = Robolectric.buildActivity(LanguageSetting.class).setup().get();
        // The pack with a nested entry installs, and the screen moves on.
        assertNotNull(downloadRussian(picker));
        assertEquals("ru", SharedClass.getLearnLanguageSetting(picker));
    }

    @Test
    public void offlineTheLanguageIsNotDownloaded() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network.
        shadowOf(manager).setActiveNetworkInfo(null);
        LanguageSetting picker = Robolectric.buildActivity(LanguageSetting.class).setup().get();
        Phone.idle();
        Phone.clickRow(Phone.findText(picker.getWindow().getDecorView(), "Russian"));
        // The missing connection is reported by toast when the row is tapped, and the language
        // stays unset.
        assertEquals(picker.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedClass.getLearnLanguageSetting(picker));
    }
}
