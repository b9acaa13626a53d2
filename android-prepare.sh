#!/usr/bin/env bash
# Build step run by pom.xml (maven-antrun): fetches the AndroidX libraries of android-libs.txt
# without transitive resolution, unpacks them to target/android/libs, builds the resource table
# and the libraries' R classes with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
repo=${MAVEN_REPO:-$HOME/.m2/repository}
out=target/android
mkdir -p $out/libs $out/gen target/classes target/test-classes/com/android/tools
res=() pkgs=()
while IFS=: read -r g a v t; do
  f=$repo/${g//.//}/$a/$v/$a-$v.${t:-jar}
  [ -f "$f" ] || mvn -q -B dependency:get -Dartifact="$g:$a:$v:${t:-jar}" -Dtransitive=false
  d=$out/libs/$g.$a
  if [ "${t:-jar}" = jar ]; then cp "$f" $out/libs/; continue; fi
  [ -d $d ] || unzip -qo "$f" -d $d
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
  [ -d $d/res ] && res+=(-S $d/res)
done < android-libs.txt
# aapt1 reads neither <id name=.../> nor android:lStar (framework-res is API 29).
find $out/libs -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
target_sdk=$(sed -n 's/.*targetSdkVersion="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $out/resources.ap_ \
  --min-sdk-version 24 --target-sdk-version "$target_sdk"
# The app's R.java stays as written (its ids are pinned in res/values/public.xml).
rm $out/gen/de/seltavel/kundenapp/R.java
sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStar=([^;]*);#&\n\1public static final int ColorStateListItem_android_lStar=\3;#' \
  $out/gen/androidx/core/R.java
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=de.seltavel.kundenapp
PROPS
