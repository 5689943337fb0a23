// Stand-in for the missing framework class.
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IDataset;

import java.util.ArrayList;

public class DatasetList extends ArrayList<Object> implements IDataset {
}
