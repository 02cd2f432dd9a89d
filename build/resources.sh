#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that the dependency plugin copied to
# target/aar, puts their classes on the class path, compiles their resources and the app's with
# aapt2, links them into target/app.ap_ (the package Robolectric loads), writes the R classes of
# the library packages from the linked ids, and fails when a committed R id differs from the
# linked table. Finally it writes Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
cd "$root"

# aapt2 is an x86-64 Linux binary; elsewhere it runs under qemu-user.
mkdir -p "$t/tools/bin"
[ -x "$t/tools/bin/aapt2" ] || { unzip -o -q "$t/tools/aapt2.jar" aapt2 -d "$t/tools/bin"; chmod +x "$t/tools/bin/aapt2"; }
aapt2() {
  if [ "$(uname -m)" = x86_64 ]; then "$t/tools/bin/aapt2" "$@"
  else qemu-x86_64-static -L /usr/x86_64-linux-gnu -E LD_LIBRARY_PATH=/usr/x86_64-linux-gnu/lib "$t/tools/bin/aapt2" "$@"; fi
}

# Unpack each AAR once; its classes go to the main or the test class path, its resources are
# compiled to target/res/<name>.zip.
mkdir -p "$t/res" "$t/classes" "$t/test-classes"
libs=()
unpack() {  # aar, class output folder
  local name dir
  name=$(basename "$1" .aar); dir=$t/aar/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -o -q "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -o -q "$jar" -d "$2"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$t/res/$name.zip"
    fi
  fi
  [ -f "$t/res/$name.zip" ] && libs+=("$name") || true
}
for aar in "$t"/aar/main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

rm -f "$t/res/app.zip"
aapt2 compile --dir src/main/res -o "$t/res/app.zip"
overlays=()
for name in "${libs[@]}"; do overlays+=(-R "$t/res/$name.zip"); done
aapt2 link -I "$t/tools/android-all.jar" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${overlays[@]}" -R "$t/res/app.zip" -o "$t/app.ap_" --output-text-symbols "$t/R.txt"

# R classes of the library packages, holding each library's own symbols with their linked ids.
# The two committed R classes are not generated again.
gen=$t/generated-sources/r
rm -rf "$gen"
for name in "${libs[@]}"; do
  dir=$t/aar/x/$name
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  case "$pkg" in com.telrelio.splitsync|androidx.recyclerview) continue ;; esac
  [ -s "$dir/R.txt" ] || continue
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; kind[k] = $1; next }
    { k = $2 " " $3; if (!(k in val) || (k in done)) next; done[k] = 1
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "\t\tpublic static " kind[k] " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) printf "\tpublic static final class %s {\n%s\t}\n", order[i], body[order[i]]
      print "}" }' "$t/R.txt" "$dir/R.txt" > "$gen/${pkg//.//}/R.java"
done

# Every committed id that the linked table holds must be the id it was given.
for committed in src/main/java/com/telrelio/splitsync/R.java src/main/java/androidx/recyclerview/R.java; do
  awk '
    FNR == NR { if ($1 == "int") val[$2 " " $3] = $4; next }
    /static final class/ { type = $5 }
    /public static int / { name = $4; v = $6; sub(/;/, "", v); k = type " " name
      if (!(k in val)) next
      want = (type == "styleable") ? v : sprintf("0x%08x", v)
      if (val[k] != want) { print "R id differs: " k " committed " want ", linked " val[k]; bad = 1 } }
    END { exit bad }' "$t/R.txt" "$committed"
done

mkdir -p "$t/assets" "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.telrelio.splitsync
PROPS
