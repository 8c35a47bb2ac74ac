/*
 * Holds the data-sending settings for a primary and a secondary monitoring server, mirrored in
 * SharedPreferences. The constructors build a legacy server list from string-array resources
 * chosen by the domain preference, then loadParams fills every field from preferences, including
 * the server list stored as JSON. Each setter writes its value to preferences at once and raises
 * the changed flag when the value differs; callers read the flag with isChanged and clear it with
 * resetChangeFlag. The server list is replaced from a Server list or a JSON reply, and the primary
 * server is kept as an id that getServerName and getPrimaryServerPosition look up in that list.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.protocols.Server;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.WebApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Настройки отправки данных
 */
public class ServerMonitoring {
    /**
     * Selects which server getServerName describes: PRIMARY resolves the stored id through the
     * server list, SECONDARY returns the stored address text as is.
     */
    public enum ServerType {
        PRIMARY,    // основной
        SECONDARY   // дополнительный
    }

    @Expose
    private final Context context;
    @Expose
    private final SharedPreferences preferences;
    /**
     * Filled by the constructors from resources, each entry with id 0, and reached only through
     * the deprecated accessors; it is separate from the servers list that every lookup method
     * searches.
     */
    @Config(
            description = "Адреса основного сервера. Значения: 0 - srv1.monitoring.example (Европа); 1 - srv2.monitoring.example (Россия); " +
                    "2 - 203.0.113.10 (Европа). Устарело",
            fieldType = "arraylist",
            exported = false)
    @Expose
    private ArrayList<Server> oldservers;

    /**
     * Starts at 1 in both constructors and is never written to preferences, so it lasts only for
     * this object; setPrimaryServer(String) overwrites it from "defaultserver" and uses it as the
     * fallback id.
     */
    @Config(description = "Сервер по умолчанию для новых трекеров", fieldType = "int", exported = false)
    private int defaultServerId;
    /**
     * Версия протокола. 0 - Версия 1.1, 1 - Версия 2.0
     */
    @Config(prefName = "wialon_version", fieldType = "int", serializedName = "version",
            description = "Версия протокола Wialon. Значения: 0 - Версия 1.1; 1 - Версия 2.0")
    private int protocolVersion;
    @Config(prefName = "wialon_pwd", fieldType = "string", serializedName = "password",
            description = "Пароль для протокола Wialon.")
    @ResName("password")
    private String wialonPassword;
    @Config(prefName = "pref_imei", fieldType = "string", serializedName = "imei",
            description = "Основной IMEI/ID")
    @ResName("imei_title")
    private String primaryImei;
    @Config(prefName = "pref_imei2", fieldType = "string", serializedName = "imei2",
            description = "Дополнительный IMEI/ID")
    @ResName("imei_title")
    private String secondaryImei;
    /**
     * Neither this flag nor imeiResult goes through the changed flag; setImeiValid commits
     * synchronously, while setImeiResult uses apply.
     */
    @Config(prefName = "imei_valid", defaultValue = "false", fieldType = "boolean", exported = false,
            description = "Признак валидности IMEI/ID")
    private boolean imeiValid;
    @Config(prefName = "imei_result", defaultValue = "0", fieldType = "int", exported = false,
            description = "Код проверки на сервере IMEI/ID")
    private int imeiResult;
    @Config(prefName = "server1_port", fieldType = "string", serializedName = "primary_port",
            description = "Порт основного сервера")
    @ResName("server_port")
    private String primaryPort;
    @Config(prefName = "server2_port", fieldType = "string", serializedName = "secondary_port",
            description = "Порт дополнительного сервера")
    @ResName("server_port")
    private String secondaryPort;
    @Config(prefName = "server1_protocol", fieldType = "int", serializedName = "primary_protocol",
            description = "Протокол основной. Значение int: 0 - RealTimeTracker v006")
    @ResName("server_protocol")
    private int primaryProtocol;
    /**
     * 0 - Wialon; 1- Megastek MT60;  2- XEXUN TK-102; 3- QUECLINK GL200
     */
    @Config(prefName = "server2_protocol", fieldType = "int", serializedName = "secondary_protocol",
            description = "Протокол дополнительный. Значение int: 0 - Wialon: 1- Megastek MT60; 2- XEXUN TK-102; 3- QUECLINK GL200")
    @ResName("server_protocol")
    private int secondaryProtocol;
    /**
     * An id matched against Server.getServerId, not an index into the list; ids start at 1, and
     * loadParams rewrites a stored 0 to 1.
     */
    @Config(prefName = "server1_addr", defaultValue = "1", fieldType = "int", serializedName = "primary_server",
            description = "Адрес основного сервера. Значения: загруженные с сервера. занчения начинаются с 1")
    @ResName("server_label")
    private int primaryServer;
    /**
     * Unlike the primary server, the secondary one is stored directly as address text and is never
     * looked up in the server list.
     */
    @Config(prefName = "server2_addr", fieldType = "string", serializedName = "secondary_server",
            description = "Адрес дополнительного сервера. Значение адрес, например, monitoring.example")
    @ResName("server_label")
    private String secondaryServer;
    @Config(prefName = "server2_enabled", fieldType = "boolean", serializedName = "enable",
            description = "Включение передачи данных на второй сервер")
    @ResName("server2_enable")
    private boolean secondaryServerEnable;
    /**
     * Final, so both setServers overloads clear and refill this same list object; a list obtained
     * earlier from getServers sees every later replacement.
     */
    @Config(description = "Адреса основного сервера. Загружается из скрипта", fieldType = "arraylist", exported = false)
    @Expose
    private final ArrayList<Server> servers;
    /**
     * Признак смены настроек
     */
    @Expose
    private boolean changed = false;

    /**
     * Uses the app's default preferences; the two constructors do the same work otherwise. The
     * description and IP arrays must have at least as many entries as the name array, since all
     * three are read with the same index.
     */
    public ServerMonitoring(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        oldservers = new ArrayList<>();
        servers = new ArrayList<>();
        String domain = WebApi.getDomainPreference(context);
        // A domain of exactly ".com" picks the international arrays; any other value, including an
        // empty one, picks the _ru arrays. The domain must be non-null because equals is called on
        // it.
        int resname = domain.equals(".com") ? R.array.server_type : R.array.server_type_ru;
        int resdesc = domain.equals(".com") ? R.array.server_desc : R.array.server_desc_ru;
        int resip = domain.equals(".com") ? R.array.server_ip : R.array.server_ip_ru;
        String[] servernames = context.getResources().getStringArray(resname);
        String[] serverdescs = context.getResources().getStringArray(resdesc);
        String[] serverips = context.getResources().getStringArray(resip);
        for (int i = 0; i < servernames.length; i++)
            oldservers.add(new Server(0, servernames[i], serverips[i], Commons.getCurrentLocale(context), serverdescs[i]));
        defaultServerId = 1;
        // Runs after servers is created and still empty, so loadParams reads the stored server
        // list into it.
        loadParams();
    }

    /**
     * Same as the other constructor, but reads and writes the given preferences instead of the
     * default ones.
     */
    public ServerMonitoring(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        oldservers = new ArrayList<>();
        servers = new ArrayList<>();
        String domain = WebApi.getDomainPreference(context);
        int resname = domain.equals(".com") ? R.array.server_type : R.array.server_type_ru;
        int resdesc = domain.equals(".com") ? R.array.server_desc : R.array.server_desc_ru;
        int resip = domain.equals(".com") ? R.array.server_ip : R.array.server_ip_ru;
        String[] servernames = context.getResources().getStringArray(resname);
        String[] serverdescs = context.getResources().getStringArray(resdesc);
        String[] serverips = context.getResources().getStringArray(resip);
        for (int i = 0; i < servernames.length; i++)
            oldservers.add(new Server(0, servernames[i], serverips[i], Commons.getCurrentLocale(context), serverdescs[i]));
        defaultServerId = 1;
        loadParams();
    }

    /**
     * Загрузка настроек из настроечного файла
     */
    public void loadParams() {
        // Each read supplies a default for a missing key: empty secondary port, IMEIs and
        // password, protocol 0, protocol version 1, secondary server off.
        primaryPort = preferences.getString("server1_port", "3349");
        secondaryPort = preferences.getString("server2_port", "");
        primaryImei = preferences.getString("pref_imei", "");
        secondaryImei = preferences.getString("pref_imei2", "");
        primaryProtocol = preferences.getInt("server1_protocol", 0);
        secondaryProtocol = preferences.getInt("server2_protocol", 0);
        primaryServer = preferences.getInt("server1_addr", 1);
        // Goes through the setter, so a stored 0 is written back as 1 and, because 0 differs from
        // 1, the changed flag is raised during loading.
        if (primaryServer == 0) setPrimaryServer(1);  // значения с 1
        secondaryServer = preferences.getString("server2_addr", "");
        secondaryServerEnable = preferences.getBoolean("server2_enabled", false);
        protocolVersion = preferences.getInt("wialon_version", 1);
        wialonPassword = preferences.getString("wialon_pwd", "");
        imeiValid = preferences.getBoolean("imei_valid", false);
        imeiResult = preferences.getInt("imei_result", 0);
        // The list the server sent last, kept over restarts (setServers)
        if (servers.isEmpty()) {
            // The TypeToken supplies the generic element type that Gson cannot get from ArrayList
            // alone; a missing key parses "[]" to an empty list. Because of the isEmpty guard, a
            // later loadParams call keeps the list already in memory.
            ArrayList<Server> kept = new Gson().fromJson(preferences.getString("server_list", "[]"), new TypeToken<ArrayList<Server>>(){}.getType());
            if (kept != null) servers.addAll(kept);
        }
    }

    /**
     * Установка версии протокола Wialon с сохранением в настроечный файл
     * @param protocolVersion id версии протокола
     */
    public void setWialonProtocolVersion(int protocolVersion) {
        // Each setter ORs the result of its own comparison into the change flag, so a setter called
        // with an unchanged value keeps a change made by an earlier setter. Each setter also writes
        // its value to preferences at once.
        changed |= !equal(this.protocolVersion, protocolVersion);
        this.protocolVersion = protocolVersion;
        preferences.edit().putInt("wialon_version", protocolVersion).commit();
    }

    public void setWialonPassword(String wialonPassword) {
        changed |= !equal(this.wialonPassword, wialonPassword);
        this.wialonPassword = wialonPassword;
        preferences.edit().putString("wialon_pwd", wialonPassword).commit();
    }

    /**
     * For PRIMARY this is a linear search by id; it returns "" when the id is not in the list,
     * e.g. before any list was loaded or stored.
     */
    public String getServerName(ServerType type) {
        if (type == ServerType.PRIMARY) {
            for (Server server : servers) {
                if (server.getServerId() == primaryServer) return server.getName();
            }
            return "";
        } else return secondaryServer;
    }

    /**
     * Возвращает IP сервера по имени сервера
     * @param server - имя сервера
     * @return IP сервера или пустая строка
     */
    public String getServerIp(String server) {
        // Matches by exact, case-sensitive name and returns the IP of the first match.
        for (Server srv : servers) {
            if (srv.getName().equals(server)) return srv.getIp();
        }
        return "";
    }

    public void setPrimaryImei(String primaryImei) {
        changed |= !equal(this.primaryImei, primaryImei);
        this.primaryImei = primaryImei;
        preferences.edit().putString("pref_imei", primaryImei).commit();
    }

    public void setSecondaryImei(String secondaryImei) {
        changed |= !equal(this.secondaryImei, secondaryImei);
        this.secondaryImei = secondaryImei;
        preferences.edit().putString("pref_imei2", secondaryImei).commit();
    }

    public void setPrimaryProtocol(int protocol) {
        changed |= !equal(this.primaryProtocol, protocol);
        this.primaryProtocol = protocol;
        preferences.edit().putInt("server1_protocol", protocol).commit();
    }

    public void setSecondaryProtocol(int protocol) {
        changed |= !equal(this.secondaryProtocol, protocol);
        this.secondaryProtocol = protocol;
        preferences.edit().putInt("server2_protocol", protocol).commit();
    }

    public void setSecondaryServerEnable(boolean enable) {
        changed |= !equal(this.secondaryServerEnable, enable);
        this.secondaryServerEnable = enable;
        preferences.edit().putBoolean("server2_enabled", enable).commit();
    }

    /**
     * Does not check that the id exists in servers; an unknown id makes getServerName return ""
     * and getPrimaryServerPosition return 0.
     */
    public void setPrimaryServer(int primaryServer) {
        changed |= !equal(this.primaryServer, primaryServer);
        this.primaryServer = primaryServer;
        preferences.edit().putInt("server1_addr", primaryServer).commit();
    }

    public void setSecondaryServer(String secondaryServer) {
        changed |= !equal(this.secondaryServer, secondaryServer);
        this.secondaryServer = secondaryServer;
        preferences.edit().putString("server2_addr", secondaryServer).commit();
    }

    public void setPrimaryPort(String primaryPort) {
        changed |= !equal(this.primaryPort, primaryPort);
        this.primaryPort = primaryPort;
        preferences.edit().putString("server1_port", primaryPort).commit();
    }

    public void setSecondaryPort(String secondaryPort) {
        changed |= !equal(this.secondaryPort, secondaryPort);
        this.secondaryPort = secondaryPort;
        preferences.edit().putString("server2_port", secondaryPort).commit();
    }

    /**
     * The three overloads keep every setter's change test the same shape whatever the field type.
     */
    private boolean equal(int a, int b) {
        return a == b;
    }

    /**
     * The current value is the receiver, so it must be non-null; loadParams gives each string
     * field a non-null default when its key is missing.
     */
    private boolean equal(String a, String b) {
        return a.equals(b);
    }

    private boolean equal(boolean a, boolean b) {
        return Boolean.compare(a, b) == 0;
    }

    /**
     * Names and descriptions follow list order, so their indexes line up with
     * getPrimaryServerPosition; entries from setServers(String) have an empty description.
     */
    public String[] getServerNameArray() {
        ArrayList<String> snames = new ArrayList<>();
        for (Server server : servers) snames.add(server.getName());
        String[] res = new String[snames.size()];
        return snames.toArray(res);
    }

    public String[] getServerDescArray() {
        ArrayList<String> sdesc = new ArrayList<>();
        for (Server server : servers) sdesc.add(server.getDescription());
        String[] res = new String[sdesc.size()];
        return sdesc.toArray(res);
    }

    public String[] getServerIpArray() {
        ArrayList<String> sip = new ArrayList<>();
        for (Server server : servers) {
            // Entries whose IP equals their name are skipped, so this array can be shorter than
            // the name array and its indexes need not match. Example: entries ("x", ip "x") and
            // ("y", ip "z") give ["z"].
            if (!server.getName().equals(server.getIp()))
                sip.add(server.getIp());
        }
        String[] res = new String[sip.size()];
        return sip.toArray(res);
    }

    /**
     * Writes the fields in one editor with apply, so the write is asynchronous; it leaves
     * imeiResult, the stored server list and the changed flag untouched.
     */
    public void saveParams() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("wialon_version", protocolVersion);
        editor.putString("wialon_pwd", wialonPassword);
        editor.putString("pref_imei", primaryImei);
        editor.putString("pref_imei2", secondaryImei);
        editor.putInt("server1_protocol", primaryProtocol);
        editor.putInt("server2_protocol", secondaryProtocol);
        editor.putBoolean("server2_enabled", secondaryServerEnable);
        editor.putInt("server1_addr", primaryServer);
        editor.putString("server2_addr", secondaryServer);
        editor.putString("server1_port", primaryPort);
        editor.putString("server2_port", secondaryPort);
        editor.putBoolean("imei_valid", imeiValid);
        editor.apply();
    }

    /**
     * Returns the list index of the entry with this id. A missing id and an empty list both give
     * 0, the same as a match on the first entry, so callers cannot tell them apart.
     */
    public int getPrimaryServerPosition(int serverId) {
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getServerId() == serverId) return i;
        }
        return 0; // не нашли, возвращаем первую позицию
    }

    public boolean isImeiValid() {
        return imeiValid;
    }

    public void setImeiValid(boolean valid) {
        imeiValid = valid;
        preferences.edit().putBoolean("imei_valid", valid).commit();
    }

    public int getImeiResult() {
        return imeiResult;
    }

    public void setImeiResult(int result) {
        imeiResult = result;
        preferences.edit().putInt("imei_result", result).apply();
    }

    public int getDefaultServerId() {
        return defaultServerId;
    }

    /**
     * Kept in memory only; nothing in this object writes it to preferences.
     */
    public void setDefaultServerId(int serverId) {
        defaultServerId = serverId;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Only clears the flag; values already written by the setters stay in preferences.
     */
    public void resetChangeFlag() {
        changed = false;
    }

    public String getPrimaryImei() {
        return primaryImei;
    }

    public String getSecondaryImei() {
        return secondaryImei;
    }

    public String getWialonPassword() {
        return wialonPassword;
    }

    public int getWialonProtocolVersion() {
        return protocolVersion;
    }

    public boolean isSecondaryServerEnable() {
        return secondaryServerEnable;
    }

    public int getPrimaryProtocol() {
        return primaryProtocol;
    }

    public int getSecondaryProtocol() {
        return secondaryProtocol;
    }

    public String getPrimaryPort() {
        return primaryPort;
    }

    public String getSecondaryPort() {
        return secondaryPort;
    }

    public int getPrimaryServer() {
        return primaryServer;
    }

    public String getSecondaryServer() {
        return secondaryServer;
    }

    @Deprecated
    public ArrayList<Server> getLocalServers() {
        return oldservers;
    }

    @Deprecated
    public void setLocalServers(ArrayList<Server> servers) {
        // Replaces the reference itself, so later edits to the passed list show up here.
        this.oldservers = servers;
    }

    /**
     * Returns the live list; edits made through it change lookups here but are not written to
     * preferences until setServers runs.
     */
    public ArrayList<Server> getServers() {
        return servers;
    }

    /**
     * A null argument changes nothing. The elements are copied into the owned list and stored as
     * JSON under "server_list", the key loadParams reads. The argument must be a different list
     * object from getServers(), since clear runs before addAll.
     */
    public void setServers(ArrayList<Server> servers) {
        if (servers != null) {
            this.servers.clear();
            this.servers.addAll(servers);
            preferences.edit().putString("server_list", new Gson().toJson(this.servers)).commit();
        }
    }

    /**
     * Expects {"servers":[[id, name, ip, x], ...]}. Unlike the list overload, a null or empty
     * string or a missing or null "servers" key clears the list and stores "[]".
     */
    public void setServers(String jsonString) {
        ArrayList<Server> servers = new ArrayList<>();
        if (jsonString != null && !jsonString.isEmpty()) {
            JSONArray jarray = null;
            try {
                JSONObject json = new JSONObject(jsonString);
                if (!json.isNull("servers")) jarray = json.getJSONArray("servers");
            } catch (JSONException e) {
                // A string that is not a JSON object, or a "servers" value that is not an array,
                // throws here before the stored list is touched.
                throw new RuntimeException(e);
            }
            if (jarray != null) {
                try {
                    // Each item's elements 0 to 3 fill the first four constructor arguments, with
                    // an empty description. An error on one item ends the loop: entries parsed
                    // before it are kept and the rest are dropped.
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONArray item;
                        item = jarray.getJSONArray(i);
                        if (item != null) servers.add(new Server(item.getInt(0), item.getString(1),
                                item.getString(2), item.getString(3), ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs whether or not parsing found entries, so the list and the stored copy always match
        // the last reply.
        this.servers.clear();
        this.servers.addAll(servers);
        preferences.edit().putString("server_list", new Gson().toJson(this.servers)).commit();
    }

    /**
     * Reads "defaultserver" first, so that when "server" is absent the primary server falls back
     * to the default just read, as it does when the array is empty. Only the first element of the
     * "server" array is used. A null or empty string changes nothing.
     */
    public void setPrimaryServer(String jsonString) {
        ArrayList<Server> servers = new ArrayList<>();
        if (jsonString != null && !jsonString.isEmpty()) {
            JSONArray jarray;
            try {
                JSONObject json = new JSONObject(jsonString);
                // Read before "server" so the fallback below uses the value from the same reply.
                // If a later read throws, this new default is already kept.
                if (!json.isNull("defaultserver")) defaultServerId = json.getInt("defaultserver");
                if (!json.isNull("server")) {
                    jarray = json.getJSONArray("server");
                    // Examples: {"defaultserver":3,"server":[]} gives 3, {"server":[5,7]} gives 5,
                    // and {} gives the current default, 1 unless set before. Each path goes
                    // through setPrimaryServer(int), so the id is saved and may raise the changed
                    // flag.
                    if (jarray != null) setPrimaryServer(jarray.length() > 0 ? jarray.getInt(0) : defaultServerId);
                } else setPrimaryServer(defaultServerId);
            } catch (JSONException e) {
                // Malformed JSON or a non-integer value is rethrown unchecked, so a caller passing
                // a raw server reply must expect a RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }

}
