/*
 * Declares no fields, so any JSON parsed into it keeps no data.
 */
package com.garvedor.crapps.GSON.Objects;

public class Languages {
}
