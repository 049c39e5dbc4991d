// Shared by every form page: the page sets FIELDS (input ids), NEXT (next page or "")
// and PATIENT_PAGE (true on userInfo pages, which return "Patient" instead of "Info").
var PATIENT = {};
function setContent(json) {
	var d;
	try { d = JSON.parse(json); } catch (e) { return; }
	PATIENT = d.Patient || {};
	var found = [PATIENT].concat(d.Section || []);
	FIELDS.forEach(function (f) {
		found.forEach(function (o) { if (o && o[f] != null) document.getElementById(f).value = o[f]; });
	});
}
function validate() {
	return FIELDS.every(function (f) { return document.getElementById(f).value.trim() != ""; });
}
function getContent() {
	var o = {};
	FIELDS.forEach(function (f) { o[f] = document.getElementById(f).value; });
	if (!window.PATIENT_PAGE) return JSON.stringify({Info: o, NextSection: NEXT});
	for (var k in o) PATIENT[k] = o[k];
	return JSON.stringify({Patient: PATIENT, NextSection: NEXT});
}
