// Stand-in for the missing framework interface: a logged-in user's visit.
package com.valvalio.common.data;

import java.util.Map;

public interface IVisit {

    String get(String key);

    Map<String, String> getAll();

    boolean isValidate();

}
