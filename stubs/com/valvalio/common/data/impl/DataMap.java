// Stand-in for the missing framework class.
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> implements IData {
}
