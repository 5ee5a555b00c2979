#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class path, links the app's
# resources over theirs with Debian's aapt, writes the R classes and Robolectric's test config.
set -euo pipefail
T=target
A=$T/aars
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $A $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res_dirs=()
packages=(app.ui.binding)
unpack() { # $1: a class path of AARs, $2: where their classes go
  local aar name dir
  for aar in $(tr ':' ' ' < "$1"); do
    name=$(basename "$aar" .aar)
    dir=$A/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      # unzip exits 11 when a jar holds none of the excluded names.
      if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$2" -x module-info.class 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]
      fi
      if [ -d "$dir/res" ]; then
        # Debian's aapt is version 1: three spellings of newer AARs that it cannot read.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
          -e 's#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_dirs+=(-S "$dir/res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
}
unpack $T/aars.txt $T/classes
grep -v -x -F -f <(tr ':' '\n' < $T/aars.txt) <(tr ':' '\n' < $T/test-aars.txt) | tr '\n' ':' > $T/test-only-aars.txt || true
unpack $T/test-only-aars.txt $T/test-classes

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v -x com.pelnevio.bibleoffline_pt_ra | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I $FRAMEWORK --extra-packages "$extra" \
  -F $T/resources.ap_ -J $T/generated-sources/r

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pelnevio.bibleoffline_pt_ra
PROPS
