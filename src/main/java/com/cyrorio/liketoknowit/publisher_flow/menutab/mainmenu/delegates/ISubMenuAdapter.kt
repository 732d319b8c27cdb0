package com.cyrorio.liketoknowit.publisher_flow.menutab.mainmenu.delegates

/**
 * Marks the adapter of a menu opened from another menu (the settings opened from the main menu).
 */
interface ISubMenuAdapter
