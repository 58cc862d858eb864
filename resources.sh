set -e
out=target/classes
gen=target/generated-r
mkdir -p $out $gen target/aar
for aar in target/dependency/*.aar; do
    dir=target/aar/$(basename $aar .aar)
    unzip -qo $aar -d $dir
    [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d $out
    [ -d $dir/res ] || continue
    find $dir/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
done
aapt package -f -m -J $gen --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F target/r.apk --extra-packages ${packages#:}
javac -d $out $(find $gen -name '*.java')
