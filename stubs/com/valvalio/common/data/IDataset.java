// Stand-in for the missing framework interface: a list of records.
package com.valvalio.common.data;

import java.util.List;

public interface IDataset extends List<Object> {
}
