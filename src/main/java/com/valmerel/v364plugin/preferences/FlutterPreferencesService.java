/*
 * Reads plant records that an earlier app stored as Gson JSON in the private SharedPreferences
 * file "V364Preferences", converts each into a FlutterPlant and returns it to Flutter as a JSON
 * string. It can also delete those stored records. onMethodCall picks the action from the method
 * name. Reads go through getOldPlants or getOldSelectedPlant and then encodeFromOldPlant. Deletes
 * use the single editor created in the constructor.
 */
package com.valmerel.v364plugin.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmerel.v364plugin.IFlutterV364Method;
import com.valmerel.v364plugin.preferences.model.FlutterPlant;
import com.valmerel.v364plugin.preferences.model.OldPlant;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FlutterPreferencesService implements IFlutterV364Method {

    /**
     * One Gson instance, used both to decode stored plant JSON and to encode the FlutterPlant
     * replies.
     */
    Gson gson = new Gson();

    /**
     * Keys under which the plant list and the selected plant are each stored as one JSON string.
     */
    private static final String OLD_PLANTS_KEY = "PLANTS_KEY";
    private static final String OLD_SELECTED_PLANT_KEY = "SELECTED_PLANTS_KEY";

    //deprecated stuff
    private SharedPreferences oldPreferences;
    /**
     * Created once in the constructor and reused by both remove methods, so every removal goes
     * through the same editor.
     */
    private SharedPreferences.Editor oldEditor;

    public FlutterPreferencesService(Context context) {
        //old stuff
        oldPreferences = context.getSharedPreferences("V364Preferences", Context.MODE_PRIVATE);
        oldEditor = oldPreferences.edit();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if(call.method.equals("PREFERENCES_getPlantsFromOldApp"))  {
            getPlantsFromOldApp(result);
        } else if(call.method.equals("PREFERENCES_getSelectedPlantFromOldApp"))  {
            // Replies null when no selected plant is stored, otherwise one JSON string for the
            // converted plant.
            OldPlant oldPlant = getOldSelectedPlant();
            if(oldPlant == null) {
                result.success(null);
                return;
            }
            FlutterPlant flutterPlant = encodeFromOldPlant(oldPlant);
            result.success(gson.toJson(flutterPlant));
        } else if(call.method.equals("PREFERENCES_removeOldPreferences"))  {
            // The two keys are removed and committed one after the other, and the reply is sent
            // only after both commits.
            removeOldPlants();
            removeOldSelectedPlant();
            result.success(null);
        }
    }

    private void getPlantsFromOldApp(MethodChannel.Result result) {
        ArrayList<OldPlant> plants = getOldPlants();
        // A missing key and a stored empty JSON array both give an empty list here, and both are
        // answered with null rather than an empty list.
        if(plants.size() == 0){
            result.success(null);
            return;
        }
        // Builds one JSON string per plant, in the stored order.
        List<String> listResult = encodeFromOldPlants(plants);
        result.success(listResult);
    }

    /**
     * Return plant list in deprecated version
     */
    private ArrayList<OldPlant> getOldPlants() {
        ArrayList<OldPlant> result = new ArrayList<>();
        String json = oldPreferences.getString(OLD_PLANTS_KEY, "");

        // The empty-string default stands for an absent key, so parsing is skipped and the result
        // stays empty.
        if (!json.isEmpty()) {
            // The anonymous TypeToken subclass captures the generic type List<OldPlant>, so Gson
            // builds OldPlant elements instead of generic maps.
            Type type = new TypeToken<List<OldPlant>>() {}.getType();
            result = gson.fromJson(json, type);
        }
        return result;
    }

    /**
     * Return selected plant in deprecated version
     */
    private OldPlant getOldSelectedPlant() {
        OldPlant result = null;
        String json = oldPreferences.getString(OLD_SELECTED_PLANT_KEY, "");

        if (!json.isEmpty()) {
            Type type = new TypeToken<OldPlant>() {}.getType();
            result = new Gson().fromJson(json, type);
        }
        return result;
    }

    private ArrayList<String> encodeFromOldPlants(List<OldPlant> plants) {
        ArrayList<String> encodedPlants = new ArrayList<>();
        for(OldPlant plant : plants){
            encodedPlants.add(gson.toJson(encodeFromOldPlant(plant)));
        }
        return encodedPlants;
    }

    /**
     * Copies fields across, renaming some: isProtectedConf becomes protectedFromPw, key becomes
     * regCode, and isUseRegCode becomes regCodeEnabled.
     */
    private FlutterPlant encodeFromOldPlant(OldPlant oldPlant){
        FlutterPlant flutterPlant = new FlutterPlant();
        flutterPlant.setAddress(oldPlant.getAddress());
        flutterPlant.setName(oldPlant.getName());
        flutterPlant.setPassword(oldPlant.getPassword());
        flutterPlant.setProtectedFromPw(oldPlant.isProtectedConf());
        flutterPlant.setRegCode(oldPlant.getKey());
        flutterPlant.setRegCodeEnabled(oldPlant.isUseRegCode());
        return flutterPlant;
    }

    private void removeOldPlants() {
        oldEditor.remove(OLD_PLANTS_KEY);
        // commit writes the change synchronously before the method returns.
        oldEditor.commit();
    }

    private void removeOldSelectedPlant() {
        oldEditor.remove(OLD_SELECTED_PLANT_KEY);
        oldEditor.commit();
    }
}
