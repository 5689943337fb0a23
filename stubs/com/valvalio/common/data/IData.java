// Stand-in for the missing framework interface: one record of named values.
package com.valvalio.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {
}
