#!/bin/bash
# Unpacks the classes of the AARs that Maven copied to target/aar (it puts none on a class path), makes
# their resources readable by Debian's aapt, and links them with the app's into R classes and the
# resources.ap_ that Robolectric loads (through com/android/tools/test_config.properties).
set -e
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
packages=()
for scope in main test; do
    [ $scope = main ] && into=$t/classes || into=$t/test-classes
    for aar in $t/aar/$scope/*.aar; do
        d=$t/aar/x/$(basename "$aar" .aar)
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d $into -x 'META-INF/*'; fi
        done
        [ $scope = main ] && [ -d "$d/res" ] || continue
        # aapt1 knows no resources past API 29 and rejects some newer forms.
        find "$d/res" -maxdepth 1 -type d -regex '.*-v\([3-9][0-9]\|[1-9][0-9][0-9]\)' -exec rm -rf {} +
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' \
            -e 's|<dimen \(name="[^"]*"\)>\([-0-9.]*%\)</dimen>|<item type="dimen" format="fraction" \1>\2</item>|g' {} +
        find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/="@id\//="@+id\//g' {} +
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
    -J $t/generated-sources/r -F $t/resources.ap_ -S src/main/res "${res[@]}" --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.briderel.storagemanager
EOF
