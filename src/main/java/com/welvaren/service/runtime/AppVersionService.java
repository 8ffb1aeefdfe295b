package com.welvaren.service.runtime;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The server's type, version and edition: the version is the build's, the rest come from settings.
 */
@Service
public class AppVersionService {

    @Value("${app.version}")
    protected String version;

    @Value("${app.type}")
    protected String type;

    @Value("${app.edition}")
    protected String edition;

    public Map<String, String> getVersionInfo() {
        // "1.2.3-SNAPSHOT" gives 1, 2 and 3-SNAPSHOT; missing parts are 0.
        String[] parts = version.split("\\.", 3);
        Map<String, String> versionInfo = new HashMap<>();
        versionInfo.put("type", type);
        versionInfo.put("majorVersion", parts[0]);
        versionInfo.put("minorVersion", parts.length > 1 ? parts[1] : "0");
        versionInfo.put("revisionVersion", parts.length > 2 ? parts[2] : "0");
        versionInfo.put("edition", edition);
        return versionInfo;
    }
}
