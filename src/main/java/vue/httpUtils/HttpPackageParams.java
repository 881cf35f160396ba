/*
 * Builds the form body for the version-update request: a new map that holds appType and appSysType
 * under those same key names.
 */
package vue.httpUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpPackageParams {


    public static  Map<String, String>  packageVersionUpdate(String  appType, String  appSysType){
        Map<String, String> mapBody = new HashMap<>();
        mapBody.put("appType", appType);
        mapBody.put("appSysType", appSysType);
        return mapBody;
    }
}
