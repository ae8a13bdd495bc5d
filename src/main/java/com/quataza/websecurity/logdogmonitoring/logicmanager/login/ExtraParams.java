package com.quataza.websecurity.logdogmonitoring.logicmanager.login;

import java.util.Map;

public interface ExtraParams {
    Map<String, String> getParams();
}
