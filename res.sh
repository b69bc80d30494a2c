#!/usr/bin/env bash
# Run by Maven: the AARs' classes go to target/classes; aapt makes R and target/app.ap_.
set -e
cd target
F="-I /usr/share/android-framework-res/framework-res.apk" M="-M ../src/main/AndroidManifest.xml"
S=(-S ../src/main/res) P=
for a in aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S+=(-S $d/res) && P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
# aapt puts no attr at 0x7f04....: the two that the activity resolves by number come from a
# feature apk of a base with two types (the manifest's theme and a string), whose own types start at 0x04.
mkdir -p at/b/values at/f/values r
echo '<resources><string name="a">a</string><style name="AppTheme"/></resources>' > at/b/values/v.xml
echo '<resources><attr name="navigationBarTint" format="color"/><attr name="statusBarTint" format="color"/>
<public type="attr" name="navigationBarTint" id="0x7f010123"/><public type="attr" name="statusBarTint" id="0x7f010125"/>
</resources>' > at/f/values/v.xml
aapt package -f $M -S at/b $F -F at/base.apk
aapt package -f $M -S at/f $F -I at/base.apk --feature-of at/base.apk -F at/attrs.apk
aapt package -f -m $M "${S[@]}" --auto-add-overlay --extra-packages ${P#:} $F -I at/attrs.apk -J r -F app.ap_
