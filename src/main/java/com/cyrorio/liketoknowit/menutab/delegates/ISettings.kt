package com.cyrorio.liketoknowit.menutab.delegates

/**
 * The actions behind the rows of one menu (MainMenu, SettingsMenu, PublisherMainMenu); a menu's
 * adapter holds it as IMenuAdapter.settings.
 */
interface ISettings
