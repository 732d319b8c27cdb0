package models.flows.dataflow

import models.flows.updatingdataflow.UpdatingDataFlow

/**
 * An updating data flow that belongs to one screen (view) of the app.
 */
open class DataFlowView(val view: String) : UpdatingDataFlow()
