#!/usr/bin/env bash
# Makes R and the resource table (target/resources.ap_) with Debian's aapt from src/main/res and the
# AAR libraries' resources, puts the AARs' classes in target/classes, tells Robolectric where the
# resources are, and makes the self-signed certificate of the stand-in for the game server and the
# public-IP service.
# Called by pom.xml (antrun) after the AARs are copied to target/aars.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/gen $T/tmp $T/test-classes/com/android/tools
if [ ! -f $T/resources.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml $T/aars -newer $T/resources.ap_)" ]; then
    rm -rf $T/aar $T/gen && mkdir -p $T/aar $T/gen
    dirs=() packages=()
    for aar in $T/aars/*.aar; do
        d=$T/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
        done
        [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
        # aapt v1 reads API 29's framework: rewrite what it can't parse
        find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
            s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
            s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g;
            s#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
        dirs+=(-S "$d/res")
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    done
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${dirs[@]}" \
        -I $FRAMEWORK -J $T/gen -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
    javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/gen -name R.java)
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.kg.k9win
PROPS
# made again whenever this script (and so the certificate's names) is newer than it
if [ ! $T/stub-tls.jks -nt build/resources.sh ]; then
    rm -f $T/stub-tls.jks
    keytool -genkeypair -alias api.ipify.org -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=api.ipify.org -ext san=dns:api.ipify.org,ip:203.0.113.10,ip:203.0.113.70 \
        -keystore $T/stub-tls.jks -storetype JKS -storepass stubstub -keypass stubstub >/dev/null 2>&1
fi
