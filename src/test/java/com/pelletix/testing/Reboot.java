package com.pelletix.testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import standin.webservice.WebServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device restarts: the app's process ends, and the rest of the start command's steps run in a
 * new one (a new JVM, as the app keeps its state in static fields), started from what outlives a
 * restart: the app's files, the device's accounts, contacts, granted permissions and components
 * turned on or off, the clock, the network, and the web service with all it holds. Alarms,
 * notifications, services and screens are gone. Android then runs the app's enabled
 * BOOT_COMPLETED receivers, and the person opens the app from the launcher.
 */
public final class Reboot {

    /** The system property naming the directory the restarted device is read from. */
    private static final String DEVICE = "apphost.rebooted";
    /** The user data a Facebook account on the device carries (AppHost's facebook step). */
    private static final String[] ACCOUNT_DATA = {"first_name", "last_name"};

    private Reboot() {
    }

    /** Whether this process is a device's restart. */
    static boolean rebooted() {
        return System.getProperty(DEVICE) != null;
    }

    /** Ends the app's process, keeps what outlives a restart, and runs the steps in the restarted device; prints what it shows. */
    static void restart(AppDriver driver, List<String> steps, PrintStream out) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        driver.close();
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null); // preferences written, as when a process stops
        Path dir = Files.createTempDirectory(Paths.get("target"), "rebooted-");
        copy(app.getDataDir().toPath(), dir.resolve("data"));
        copy(app.getExternalFilesDir(null).getParentFile().toPath(), dir.resolve("external"));
        JSONObject device = new JSONObject();
        JSONArray accounts = new JSONArray();
        for (Account account : AccountManager.get(app).getAccounts()) {
            JSONObject data = new JSONObject().put("name", account.name).put("type", account.type);
            for (String key : ACCOUNT_DATA) {
                data.putOpt(key, AccountManager.get(app).getUserData(account, key));
            }
            accounts.put(data);
        }
        device.put("accounts", accounts);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES
                | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.MATCH_DISABLED_COMPONENTS);
        JSONArray granted = new JSONArray();
        for (String permission : info.requestedPermissions == null ? new String[0] : info.requestedPermissions) {
            if (app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.put(permission);
            }
        }
        device.put("permissions", granted);
        JSONObject components = new JSONObject();
        for (ComponentInfo component : components(info)) {
            int setting = app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component.name));
            if (setting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                components.put(component.name, setting);
            }
        }
        device.put("components", components);
        device.put("contacts", new JSONArray(DeviceContacts.people()));
        device.put("people", new JSONObject(HostPeers.people()));
        device.put("networkDown", !HostPeers.online());
        Files.write(dir.resolve("device.json"), device.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("webservice.json"), WebServiceStandIn.held(WebServiceStandIn.DEFAULT_PORT).getBytes(StandardCharsets.UTF_8));
        WebServiceStandIn.stop(WebServiceStandIn.DEFAULT_PORT);
        Files.write(dir.resolve("steps"), String.join("\n", steps).getBytes(StandardCharsets.UTF_8));

        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "-D" + DEVICE + "=" + dir.toAbsolutePath(),
                "-Dsteps.file=" + dir.resolve("steps").toAbsolutePath(), Reboot.class.getName()));
        Process restarted = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.appendTo(new File("target/apphost.log"))).start();
        try (BufferedReader shown = new BufferedReader(new InputStreamReader(restarted.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = shown.readLine()) != null; ) {
                out.println(line);
            }
        }
        restarted.waitFor();
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    /** The restarted device's process: the start command (AppHost) once more, printing to this process's output. */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Before the app's process starts on the restarted device: what outlived the restart is back. */
    public static void restore(Application app) {
        if (!rebooted()) {
            return;
        }
        try {
            Path dir = Paths.get(System.getProperty(DEVICE));
            copy(dir.resolve("data"), app.getDataDir().toPath());
            copy(dir.resolve("external"), app.getExternalFilesDir(null).getParentFile().toPath());
            JSONObject device = new JSONObject(new String(Files.readAllBytes(dir.resolve("device.json")), StandardCharsets.UTF_8));
            JSONArray accounts = device.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject data = accounts.getJSONObject(i);
                Account account = new Account(data.getString("name"), data.getString("type"));
                shadowOf(AccountManager.get(app)).addAccount(account);
                for (String key : ACCOUNT_DATA) {
                    if (data.has(key)) {
                        AccountManager.get(app).setUserData(account, key, data.getString(key));
                    }
                }
            }
            JSONArray granted = device.getJSONArray("permissions");
            for (int i = 0; i < granted.length(); i++) {
                shadowOf(app).grantPermissions(granted.getString(i));
            }
            JSONObject components = device.getJSONObject("components");
            for (Iterator<String> names = components.keys(); names.hasNext(); ) {
                String name = names.next();
                app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, name), components.getInt(name), PackageManager.DONT_KILL_APP);
            }
            JSONArray contacts = device.getJSONArray("contacts");
            for (int i = 0; i < contacts.length(); i++) {
                JSONArray person = contacts.getJSONArray(i);
                DeviceContacts.add(person.getString(1), person.getString(2), person.getString(3));
            }
            JSONObject people = device.getJSONObject("people");
            for (Iterator<String> names = people.keys(); names.hasNext(); ) {
                String name = names.next();
                HostPeers.people().put(name, people.getString(name));
            }
            WebServiceStandIn.take(WebServiceStandIn.DEFAULT_PORT, new String(Files.readAllBytes(dir.resolve("webservice.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("the restarted device could not be set up", e);
        }
    }

    /**
     * Android once the device has started (offline if it was when it stopped): each of the app's
     * BOOT_COMPLETED receivers that is turned on gets the broadcast.
     */
    static void bootCompleted(Application app) throws Exception {
        if (new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty(DEVICE), "device.json")), StandardCharsets.UTF_8)).getBoolean("networkDown")) {
            HostPeers.network(false);
        }
        PackageManager manager = app.getPackageManager();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        for (ResolveInfo found : manager.queryBroadcastReceivers(boot, PackageManager.MATCH_DISABLED_COMPONENTS)) {
            ComponentName receiver = new ComponentName(found.activityInfo.packageName, found.activityInfo.name);
            int setting = manager.getComponentEnabledSetting(receiver);
            if (setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && found.activityInfo.enabled) {
                try {
                    ((BroadcastReceiver) Class.forName(receiver.getClassName()).getDeclaredConstructor().newInstance()).onReceive(app, new Intent(boot).setComponent(receiver));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static List<ComponentInfo> components(PackageInfo info) {
        List<ComponentInfo> all = new ArrayList<>();
        for (ComponentInfo[] kind : new ComponentInfo[][] {info.activities, info.receivers, info.services, info.providers}) {
            all.addAll(Arrays.asList(kind == null ? new ComponentInfo[0] : kind));
        }
        return all;
    }

    /** Copies the directory's files into the other one, replacing those there. */
    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
