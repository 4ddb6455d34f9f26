#!/usr/bin/env bash
# Stand-in for mecab-ko-dic (stubs/): compiles this folder's dictionary into OUT (default target/)
# with Debian's mecab-dict-index, and writes OUT/mecabrc naming it. Use it as MECABRC=OUT/mecabrc.
# Lines starting with '#' are comments here; mecab-dict-index reads only the lines after them.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
src="$out/mecab-ko-dic-src"
dic="$out/mecab-ko-dic"
rm -rf "$src" "$dic" && mkdir -p "$src" "$dic"
for f in dicrc char.def unk.def matrix.def nouns.csv; do
  grep -v '^#' "$here/$f" > "$src/$f"
done
/usr/lib/mecab/mecab-dict-index -d "$src" -o "$dic" -f UTF-8 -t UTF-8
cp "$src/dicrc" "$dic/"
echo "dicdir = $dic" > "$out/mecabrc"
