#!/usr/bin/env bash
# 用 Debian 的 aapt 把 src/main/res 和 ultra-ptr、cube-sdk 的资源编译成 target/sixs.ap_（Robolectric 读它），
# 并生成 ultra-ptr 自己的 R。每个资源都固定为已提交的 R.java 中的 id：public.xml 由 R.java 在构建时生成。
set -euo pipefail
cd "$(dirname "$0")/../.."
R_JAVA=src/main/java/net/mirerex/sixs/R.java
OUT=target
DIRS="src/main/res $OUT/aar/ultra-ptr/res $OUT/aar/cube-sdk/res"
GEN=$OUT/generated-res/values
PTR_R=$OUT/generated-sources/aapt/in/srain/cube/views/ptr
mkdir -p "$GEN" "$PTR_R"

# 已有资源的索引："类型 R中的名字 真实名字"
index() {
  for d in $DIRS; do
    grep -rhoE '<(string|color|dimen|style|attr|string-array|integer-array|array)( [a-z]+="[^"]*")* name="[^"]+"' "$d"/values*/ 2>/dev/null \
      | sed -E 's/<(string|integer)-array /<array /; s/<([a-z]+)( [a-z]+="[^"]*")* name="([^"]+)"/\1 \3/'
    for f in "$d"/*/*; do
      t=$(basename "$(dirname "$f")"); n=$(basename "$f")
      case "$t" in values*) continue;; esac
      echo "${t%%-*} ${n%%.*}"
    done
  done | awk '{ r = $2; gsub(/\./, "_", r); print $1, r, $2 }' | sort -u
}

index > "$OUT/res-index.txt"
awk 'NR == FNR { real[$1 " " $2] = $3; next }
     /public static final class/ { type = $5; next }
     /public static final int [A-Za-z0-9_]+=0x/ {
       split($5, kv, "="); name = kv[1]; id = kv[2]; sub(/;$/, "", id)
       if (type == "id") { print "    <item type=\"id\" name=\"" name "\"/>"; real[type " " name] = name }
       if ((type " " name) in real) print "    <public type=\"" type "\" name=\"" real[type " " name] "\" id=\"" id "\"/>"
     }
     BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
     END { print "</resources>" }' "$OUT/res-index.txt" "$R_JAVA" > "$GEN/public.xml"

S_ARGS=""
for d in src/main/res "$OUT/generated-res" $OUT/aar/ultra-ptr/res $OUT/aar/cube-sdk/res; do S_ARGS="$S_ARGS -S $d"; done
aapt package -f -M src/main/AndroidManifest.xml $S_ARGS --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$OUT/sixs.ap_" --custom-package in.srain.cube.views.ptr -J "$PTR_R"
