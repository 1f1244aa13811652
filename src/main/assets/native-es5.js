// JS bundle of the cloud-game SDK's JS core, loaded into the game core's QuickJS runtime.
// Stand-in: the JS core plug-in stand-in answers the SDK's init natively, so this bundle only
// announces itself.
var cgJsCore = { name: "cg-js-core", loaded: true };
